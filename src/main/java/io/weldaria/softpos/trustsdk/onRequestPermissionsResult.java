/*
 * Interprets one opcode per call over five parallel 12-slot arrays that share a single stack
 * pointer, so a slot index means the same position whether read as an int, long or object. Callers
 * set intOperand, longOperand or objectOperand before calling execute and read intResult,
 * longResult or objectResult afterwards. A second pointer, basePointer, starts at -1 and becomes
 * usable only after opcode 3 drops a frame, which opcodes 4, 5 and 44 then read from its lowest
 * slot upward. Opcodes push constants or constructor slots, do int arithmetic and comparisons, and
 * load from or store into arrays.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack machine: {@link #execute(int)} runs one opcode against the int, long and
 * object stacks and returns 0, or returns the opcode itself when it is not handled here.
 * Slots 8 to 11 of the stacks hold the values passed to the constructors.
 */
public class onRequestPermissionsResult {
	/**
	 * Holds 1 or 0 from the tests in opcodes 8, 21 and 41, or a raw int from opcode 22 (popped) or
	 * 5 (frame read).
	 */
	public int intResult;
	/**
	 * Written only by opcode 44.
	 */
	public long longResult;
	public float floatRegister;
	public double doubleRegister;
	/**
	 * Pushed by opcode 2, and used by opcode 3 as the number of slots to drop.
	 */
	public int intOperand;
	/**
	 * Pushed by opcode 27.
	 */
	public long longOperand;
	public float floatRegisterAlt;
	public double doubleRegisterAlt;
	/**
	 * A slot index is shared by every array, and slots 8 to 11 keep the constructor values only
	 * while pushes stay below index 8.
	 */
	private final int[] intStack = new int[12];
	private final long[] longStack = new long[12];
	private final float[] floatStack = new float[12];
	private final double[] doubleStack = new double[12];
	private final Object[] objectStack = new Object[12];
	/**
	 * Index of the next free slot, so the top value is at stackPointer - 1.
	 */
	private int stackPointer;
	/**
	 * Stays -1 until opcode 3 runs, so opcodes 4, 5 or 44 run before that index -1 and throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private int basePointer;
	/**
	 * Pushed by opcode 7, and placed at slot 0 by opcode 25.
	 */
	public Object objectOperand;
	/**
	 * Set by opcodes 4 and 16, each of which also clears the slot it read.
	 */
	public Object objectResult;

	/**
	 * Every handled case returns 0, including 12, which does nothing, and 13, which breaks to the
	 * final return. Any other opcode is returned unchanged, so opcode 0 also yields 0.
	 */
	public int execute(int opcode) {
		switch(opcode) {
			case 1: {
				Object[] objects = this.objectStack;
				objects[this.stackPointer++] = objects[8];
				return 0;
			}
			case 2:
				this.intStack[this.stackPointer++] = this.intOperand;
				return 0;
			case 3:
				// Sets both pointers to the frame start, e.g. stackPointer 5 and intOperand 3 give
				// 2, so slots 2 to 4 become the frame and later pushes also begin at slot 2.
				this.basePointer = this.stackPointer -= this.intOperand;
				return 0;
			case 4: {
				Object[] objects = this.objectStack;
				int bp = this.basePointer;
				this.basePointer = bp + 1;
				Object value = objects[bp];
				// Clearing the slot after the read means the array no longer holds the object.
				objects[bp] = null;
				this.objectResult = value;
				return 0;
			}
			case 5:
				this.intResult = this.intStack[this.basePointer++];
				return 0;
			case 6: {
				Object[] objects = this.objectStack;
				objects[this.stackPointer++] = objects[9];
				return 0;
			}
			case 7:
				this.objectStack[this.stackPointer++] = this.objectOperand;
				return 0;
			case 8:
				// Pops an int and stores its logical negation: 0 gives 1, and any other value
				// gives 0.
				this.intResult = (this.intStack[--this.stackPointer] == 0) ? 1 : 0;
				return 0;
			case 9: {
				int[] ints = this.intStack;
				int sp = this.stackPointer;
				// Pushes two 2s, leaving stackPointer two higher.
				int next = this.stackPointer = sp + 1;
				ints[sp] = 2;
				this.stackPointer = sp + 2;
				ints[next] = 2;
				return 0;
			}
			case 10: {
				int sp = this.stackPointer;
				int top = this.stackPointer = sp - 1;
				int[] ints = this.intStack;
				// Binary remainder, e.g. [7, 2] with stackPointer 2 becomes [1] with stackPointer
				// 1; Java's % keeps the dividend's sign, and a zero divisor throws
				// ArithmeticException.
				ints[sp - 2] = ints[sp - 2] % ints[top];
				return 0;
			}
			case 11: {
				int top = --this.stackPointer;
				this.objectStack[top] = null;
				return 0;
			}
			case 12:
				break;
			case 13: {
				int[] ints = this.intStack;
				int sp = this.stackPointer;
				this.stackPointer = sp + 1;
				ints[sp] = 83;
				this.stackPointer = sp;
				// Adds 83 to the top and then pushes a copy, e.g. [10] with stackPointer 1 becomes
				// [93, 93] with stackPointer 2.
				ints[sp - 1] = ints[sp - 1] + ints[sp];
				this.stackPointer = sp + 1;
				ints[sp] = ints[sp - 1];
				break;
			}
			case 14:
				this.intStack[this.stackPointer++] = 128;
				return 0;
			case 15:
				this.intStack[this.stackPointer++] = 2;
				return 0;
			case 16: {
				Object[] objects = this.objectStack;
				int sp = this.stackPointer;
				Object value = objects[sp - 1];
				objects[sp - 1] = null;
				this.objectResult = value;
				// The top slot is cleared but stackPointer is left where it was.
				return 0;
			}
			case 17: {
				Object[] objects = this.objectStack;
				int sp = this.stackPointer;
				this.stackPointer = sp + 1;
				objects[sp] = null;
				int[] ints = this.intStack;
				Object value = objects[sp];
				objects[sp] = null;
				ints[sp] = ((int[]) value).length;
				return 0;
			}
			case 18:
				this.intStack[this.stackPointer++] = 41;
				return 0;
			case 19: {
				int sp = this.stackPointer;
				int top = sp - 1;
				this.stackPointer = top;
				int[] ints = this.intStack;
				// Adds the top two ints and duplicates the sum, e.g. [4, 5] becomes [9, 9] with
				// stackPointer unchanged at 2.
				ints[sp - 2] = ints[sp - 2] + ints[top];
				this.stackPointer = sp;
				ints[top] = ints[sp - 2];
				return 0;
			}
			case 20: {
				int[] ints = this.intStack;
				int sp = this.stackPointer;
				this.stackPointer = sp + 1;
				ints[sp] = 2;
				this.stackPointer = sp;
				// Net effect is top %= 2 with stackPointer unchanged; the 2 is written above the
				// top and not popped.
				ints[sp - 1] = ints[sp - 1] % ints[sp];
				return 0;
			}
			case 21:
				// Pops an int and stores 1 if it is nonzero, otherwise 0.
				this.intResult = (this.intStack[--this.stackPointer] != 0) ? 1 : 0;
				return 0;
			case 22:
				this.intResult = this.intStack[--this.stackPointer];
				return 0;
			case 23:
				this.intStack[this.stackPointer++] = 0;
				return 0;
			case 24:
				this.intStack[this.stackPointer++] = 1;
				return 0;
			case 25: {
				// Clears only object slots below the pointer; int and long slots and basePointer
				// keep their values, then objectOperand becomes the sole entry at slot 0.
				for(int slot = this.stackPointer - 1; slot >= 0; --slot)
					this.objectStack[slot] = null;
				Object[] objects = this.objectStack;
				this.stackPointer = 1;
				objects[0] = this.objectOperand;
				return 0;
			}
			case 26: {
				Object[] objects = this.objectStack;
				int sp = this.stackPointer;
				this.stackPointer = sp + 1;
				// Copies the top object into slot 9, replacing whatever a constructor put there,
				// so opcode 6 pushes it from then on; stackPointer ends unchanged.
				objects[sp] = objects[sp - 1];
				this.stackPointer = sp;
				Object value = objects[sp];
				objects[sp] = null;
				objects[9] = value;
				return 0;
			}
			case 27:
				this.longStack[this.stackPointer++] = this.longOperand;
				return 0;
			case 28: {
				long[] longs = this.longStack;
				int sp = this.stackPointer;
				this.stackPointer = sp + 1;
				longs[sp] = 0L;
				this.stackPointer = sp;
				int[] ints = this.intStack;
				int target = sp - 1;
				long left = longs[sp - 1];
				long right = longs[sp];
				// Compares the top long with 0 and writes -1, 0 or 1 into the int slot at the same
				// index, e.g. -5 gives -1; stackPointer ends unchanged.
				ints[target] = (left < right) ? -1 : (left == right) ? 0 : 1;
				return 0;
			}
			case 29: {
				int sp = this.stackPointer;
				// Pops three slots: array object at the lowest, int index in the middle, value
				// object on top, then stores value into array[index].
				int base = sp - 3;
				this.stackPointer = base;
				Object[] objects = this.objectStack;
				Object arrayValue = objects[base];
				objects[base] = null;
				Object[] array = (Object[]) arrayValue;
				int index = this.intStack[sp - 2];
				Object value = objects[sp - 1];
				objects[sp - 1] = null;
				array[index] = value;
				return 0;
			}
			case 30:
				this.intStack[this.stackPointer++] = 100;
				return 0;
			case 31: {
				int[] ints = this.intStack;
				int sp = this.stackPointer;
				int next = this.stackPointer = sp + 1;
				ints[sp] = 2;
				this.stackPointer = sp + 2;
				ints[next] = 2;
				int divisor = this.stackPointer = sp + 1;
				// Pushes 2 and 2 and then takes the remainder, so the net effect is one pushed 0
				// (2 % 2) with stackPointer one higher.
				ints[sp] %= ints[divisor];
				return 0;
			}
			case 32: {
				int[] ints = this.intStack;
				int sp = this.stackPointer;
				this.stackPointer = sp + 1;
				ints[sp] = 43;
				this.stackPointer = sp;
				// Adds 43 to the top and pushes a copy, like opcode 13 with a different constant.
				ints[sp - 1] = ints[sp - 1] + ints[sp];
				this.stackPointer = sp + 1;
				ints[sp] = ints[sp - 1];
				return 0;
			}
			case 33:
				this.intStack[this.stackPointer++] = 79;
				return 0;
			case 34: {
				int sp = this.stackPointer;
				int top = sp - 1;
				this.stackPointer = top;
				int[] ints = this.intStack;
				ints[sp - 2] = ints[sp - 2] + ints[top];
				this.stackPointer = sp;
				ints[top] = ints[sp - 2];
				this.stackPointer = sp + 1;
				// Add-and-duplicate as in opcode 19, then a push of 128, e.g. [4, 5] becomes [9,
				// 9, 128] with stackPointer 3.
				ints[sp] = 128;
				return 0;
			}
			case 35: {
				int sp = this.stackPointer;
				int top = this.stackPointer = sp - 1;
				int[] ints = this.intStack;
				ints[sp - 2] = ints[sp - 2] % ints[top];
				// After the remainder lands in slot sp - 2, the pointer drops to that slot as
				// well, so both operands are popped and that object slot is cleared.
				int below = this.stackPointer = sp - 2;
				this.objectStack[below] = null;
				return 0;
			}
			case 36:
				this.intStack[this.stackPointer++] = 65;
				return 0;
			case 37: {
				Object[] objects = this.objectStack;
				objects[this.stackPointer++] = objects[10];
				return 0;
			}
			case 38: {
				Object[] objects = this.objectStack;
				objects[this.stackPointer++] = objects[11];
				return 0;
			}
			case 39: {
				Object[] objects = this.objectStack;
				int sp = this.stackPointer;
				int second = this.stackPointer = sp + 1;
				// Pushes three slots: the object at 8, the int at 9 and the object at 10, matching
				// the layout set by the constructor that takes (Object, int, Object, Object).
				objects[sp] = objects[8];
				int[] ints = this.intStack;
				int third = this.stackPointer = sp + 2;
				ints[second] = ints[9];
				this.stackPointer = sp + 3;
				objects[third] = objects[10];
				return 0;
			}
			case 40: {
				int[] ints = this.intStack;
				int sp = this.stackPointer;
				int next = this.stackPointer = sp + 1;
				ints[sp] = ints[9];
				this.stackPointer = sp + 2;
				ints[next] = 100;
				return 0;
			}
			case 41: {
				int sp = this.stackPointer;
				int left = this.stackPointer = sp - 2;
				int[] ints = this.intStack;
				// Pops two ints and stores 1 in intResult when they are equal, otherwise 0.
				this.intResult = (ints[left] == ints[sp - 1]) ? 1 : 0;
				return 0;
			}
			case 42: {
				Object[] objects = this.objectStack;
				int sp = this.stackPointer;
				this.stackPointer = sp + 1;
				objects[sp] = objects[11];
				int[] ints = this.intStack;
				Object value = objects[sp];
				objects[sp] = null;
				// Net push of the length of the int array held in slot 11; a non-int[] value there
				// throws ClassCastException.
				ints[sp] = ((int[]) value).length;
				return 0;
			}
			case 43: {
				int sp = this.stackPointer;
				int top = this.stackPointer = sp - 1;
				int[] ints = this.intStack;
				Object[] objects = this.objectStack;
				Object value = objects[sp - 2];
				objects[sp - 2] = null;
				// Array load: [array, index] becomes the element at index with stackPointer one
				// lower, e.g. {5, 6, 7} with index 2 gives 7.
				ints[sp - 2] = ((int[]) value)[ints[top]];
				return 0;
			}
			case 44:
				// Reads the long at the frame cursor and advances it, as opcode 5 does for ints.
				this.longResult = this.longStack[this.basePointer++];
				return 0;
			case 45: {
				int[] ints = this.intStack;
				int sp = this.stackPointer;
				int next = this.stackPointer = sp + 1;
				// Pushes int 1 in one slot and long 0 in the slot above it.
				ints[sp] = 1;
				long[] longs = this.longStack;
				this.stackPointer = sp + 2;
				longs[next] = 0L;
				return 0;
			}
			case 46: {
				int sp = this.stackPointer;
				int top = this.stackPointer = sp - 1;
				int[] ints = this.intStack;
				// Subtracts the top int from the one below it and pops one slot.
				ints[sp - 2] = ints[sp - 2] - ints[top];
				return 0;
			}
			case 47: {
				Object[] objects = this.objectStack;
				int sp = this.stackPointer;
				int next = this.stackPointer = sp + 1;
				objects[sp] = objects[8];
				int[] ints = this.intStack;
				this.stackPointer = sp + 2;
				ints[next] = 1;
				return 0;
			}
			case 48: {
				int[] ints = this.intStack;
				int sp = this.stackPointer;
				// Negates the top in place; Integer.MIN_VALUE stays unchanged under two's
				// complement.
				ints[sp - 1] = -ints[sp - 1];
				return 0;
			}
			case 49: {
				Object[] objects = this.objectStack;
				int sp = this.stackPointer;
				int next = this.stackPointer = sp + 1;
				objects[sp] = objects[8];
				int[] ints = this.intStack;
				this.stackPointer = sp + 2;
				ints[next] = 0;
				return 0;
			}
			case 50: {
				int[] ints = this.intStack;
				int sp = this.stackPointer;
				this.stackPointer = sp + 1;
				ints[sp] = 81;
				this.stackPointer = sp;
				// Adds 81 to the top without duplicating it.
				ints[sp - 1] = ints[sp - 1] + ints[sp];
				return 0;
			}
			case 51: {
				int[] ints = this.intStack;
				int sp = this.stackPointer;
				int next = this.stackPointer = sp + 1;
				ints[sp] = ints[sp - 1];
				this.stackPointer = sp + 2;
				ints[next] = 128;
				int divisor = this.stackPointer = sp + 1;
				// Pushes the top modulo 128, e.g. [300] becomes [300, 44]; a negative top gives a
				// negative or zero result.
				ints[sp] %= ints[divisor];
				return 0;
			}
			case 52: {
				int[] ints = this.intStack;
				int sp = this.stackPointer;
				this.stackPointer = sp + 1;
				ints[sp] = 15;
				this.stackPointer = sp;
				ints[sp - 1] = ints[sp - 1] + ints[sp];
				this.stackPointer = sp + 1;
				ints[sp] = ints[sp - 1];
				return 0;
			}
			case 53: {
				Object[] objects = this.objectStack;
				int sp = this.stackPointer;
				int next = this.stackPointer = sp + 1;
				objects[sp] = objects[11];
				int[] ints = this.intStack;
				this.stackPointer = sp + 2;
				ints[next] = 1;
				int index = this.stackPointer = sp + 1;
				Object value = objects[sp];
				objects[sp] = null;
				// Net push of element 1 of the int array in slot 11, throwing if that array has
				// fewer than two elements.
				ints[sp] = ((int[]) value)[ints[index]];
				return 0;
			}
			case 54:
				this.intStack[this.stackPointer++] = 3;
				return 0;
			case 55: {
				int[] ints = this.intStack;
				int sp = this.stackPointer;
				this.stackPointer = sp + 1;
				ints[sp] = 128;
				this.stackPointer = sp;
				// Replaces the top with top % 128, so -5 stays -5.
				ints[sp - 1] = ints[sp - 1] % ints[sp];
				return 0;
			}
			case 56: {
				int sp = this.stackPointer;
				int top = sp - 1;
				this.stackPointer = top;
				Object[] objects = this.objectStack;
				objects[top] = null;
				this.stackPointer = sp;
				// Replaces the top object with the one in slot 8, then pushes int 0 in the slot
				// above.
				objects[top] = objects[8];
				int[] ints = this.intStack;
				this.stackPointer = sp + 1;
				ints[sp] = 0;
				return 0;
			}
			case 57: {
				int[] ints = this.intStack;
				int sp = this.stackPointer;
				this.stackPointer = sp + 1;
				ints[sp] = 75;
				this.stackPointer = sp;
				ints[sp - 1] = ints[sp - 1] + ints[sp];
				this.stackPointer = sp + 1;
				ints[sp] = ints[sp - 1];
				return 0;
			}
			case 58: {
				int[] ints = this.intStack;
				int sp = this.stackPointer;
				this.stackPointer = sp + 1;
				ints[sp] = 47;
				this.stackPointer = sp;
				// Adds 47 to the top without duplicating it.
				ints[sp - 1] = ints[sp - 1] + ints[sp];
				return 0;
			}
			case 59:
				this.intStack[this.stackPointer++] = 87;
				return 0;
			case 60:
				this.intStack[this.stackPointer++] = 97;
				return 0;
			case 61:
				this.intStack[this.stackPointer++] = 28;
				return 0;
			case 62:
				this.intStack[this.stackPointer++] = 16;
				return 0;
			case 63:
				this.intStack[this.stackPointer++] = 38;
				return 0;
			case 64:
				this.intStack[this.stackPointer++] = 20;
				return 0;
			case 65:
				this.intStack[this.stackPointer++] = 36;
				return 0;
			case 66:
				this.intStack[this.stackPointer++] = 51;
				return 0;
			case 67: {
				Object[] objects = this.objectStack;
				int sp = this.stackPointer;
				int next = this.stackPointer = sp + 1;
				objects[sp] = objects[8];
				int[] ints = this.intStack;
				this.stackPointer = sp + 2;
				// Pushes the object in slot 8 and then the int in slot 9.
				ints[next] = ints[9];
				return 0;
			}
			case 68: {
				int[] ints = this.intStack;
				ints[this.stackPointer++] = ints[10];
				return 0;
			}
			case 69: {
				int[] ints = this.intStack;
				int sp = this.stackPointer;
				int next = this.stackPointer = sp + 1;
				ints[sp] = ints[9];
				this.stackPointer = sp + 2;
				// Pushes the int in slot 9 and then the constant 101.
				ints[next] = 101;
				return 0;
			}
			case 70: {
				int[] ints = this.intStack;
				int sp = this.stackPointer;
				int next = this.stackPointer = sp + 1;
				ints[sp] = ints[10];
				this.stackPointer = sp + 2;
				// Pushes the int in slot 10 and then -1.
				ints[next] = -1;
				return 0;
			}
			case 71: {
				int sp = this.stackPointer;
				int top = sp - 1;
				this.stackPointer = top;
				Object[] objects = this.objectStack;
				objects[top] = null;
				this.stackPointer = sp;
				objects[top] = objects[8];
				int[] ints = this.intStack;
				this.stackPointer = sp + 1;
				// Same as opcode 56, except the pushed int is -1.
				ints[sp] = -1;
				return 0;
			}
			case 72: {
				int[] ints = this.intStack;
				int sp = this.stackPointer;
				this.stackPointer = sp + 1;
				ints[sp] = 109;
				this.stackPointer = sp;
				ints[sp - 1] = ints[sp - 1] + ints[sp];
				return 0;
			}
			case 73: {
				int[] ints = this.intStack;
				ints[this.stackPointer++] = ints[9];
				return 0;
			}
			case 74:
				this.intStack[this.stackPointer++] = 60;
				return 0;
			case 75: {
				int[] ints = this.intStack;
				int sp = this.stackPointer;
				this.stackPointer = sp + 1;
				ints[sp] = 79;
				this.stackPointer = sp;
				ints[sp - 1] = ints[sp - 1] + ints[sp];
				this.stackPointer = sp + 1;
				ints[sp] = ints[sp - 1];
				return 0;
			}
			case 76: {
				Object[] objects = this.objectStack;
				int sp = this.stackPointer;
				int second = this.stackPointer = sp + 1;
				objects[sp] = objects[8];
				int[] ints = this.intStack;
				int third = this.stackPointer = sp + 2;
				// Pushes the object in slot 8 and the ints in slots 9 and 10, matching the
				// constructor that takes (Object, int, int, Object).
				ints[second] = ints[9];
				this.stackPointer = sp + 3;
				ints[third] = ints[10];
				return 0;
			}
			case 77:
				this.objectStack[this.stackPointer++] = null;
				return 0;
			default:
				return opcode;
		}
		return 0;
	}

	/**
	 * Fills slots 8 to 11 with objects at 8 and 11 and ints at 9 and 10, then empties the stack
	 * and leaves the frame unset.
	 */
	public onRequestPermissionsResult(final Object obj, int value, final int i,
									  final Object obj2) {
		this.objectStack[8] = obj;
		this.intStack[9] = value;
		this.intStack[10] = i;
		this.objectStack[11] = obj2;
		this.stackPointer = 0;
		this.basePointer = -1;
	}

	/**
	 * Stores an object at 8, an int at 9 and objects at 10 and 11, the layout read by opcodes 37,
	 * 38, 39 and 42.
	 */
	public onRequestPermissionsResult(final Object obj, int value,
			final Object obj2, final Object obj3) {
		this.objectStack[8] = obj;
		this.intStack[9] = value;
		this.objectStack[10] = obj2;
		this.objectStack[11] = obj3;
		this.stackPointer = 0;
		this.basePointer = -1;
	}

	/**
	 * Only slot 8 is filled, so opcodes reading slots 9 to 11 see 0 or null.
	 */
	public onRequestPermissionsResult(Object obj) {
		this.objectStack[8] = obj;
		this.stackPointer = 0;
		this.basePointer = -1;
	}

	/**
	 * Objects at 8 and 9 serve opcodes 1 and 6, and opcode 26 can later replace slot 9.
	 */
	public onRequestPermissionsResult(Object obj, Object obj2) {
		this.objectStack[8] = obj;
		this.objectStack[9] = obj2;
		this.stackPointer = 0;
		this.basePointer = -1;
	}
}
