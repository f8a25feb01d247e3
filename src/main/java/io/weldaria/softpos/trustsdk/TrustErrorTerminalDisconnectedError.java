/*
 * Runs a small stack machine: a caller sets operand or argument, calls execute with a step number,
 * and reads result or objectResult afterwards. Object and int values sit in parallel arrays
 * indexed by one shared stackPointer, so a push into either array takes that index in both. Object
 * indices 7 to 14 are also read and written directly as fixed registers. The constructors fill
 * registers 7 to 9, and many steps move values between these registers and the top of the stack.
 * Step 3 sets up a frame that steps 4 and 11 then read entry by entry.
 */
package io.weldaria.softpos.trustsdk;

public class TrustErrorTerminalDisconnectedError {

	/**
	 * Int output, set by steps 6, 11, 16, 29 and 52; steps 16, 29 and 52 give only 0 or 1.
	 */
	public int result;
	/**
	 * Int input: step 5 pushes it, and step 3 drops that many entries.
	 */
	public int operand;

	/**
	 * Object input, pushed by step 1 and left as the only entry by step 61.
	 */
	public Object argument;
	/**
	 * Object output, filled by steps 4 and 38; each clears the slot it reads, so afterwards the
	 * value is held only here.
	 */
	public Object objectResult;

	public float spareFloat;
	public long spareLong;
	public double spareDouble;
	/**
	 * Each array has 15 entries indexed by the same stackPointer, and object indices 7 to 14 are
	 * also used directly as registers.
	 */
	private final int[] intStack = new int[15];
	private final long[] longStack = new long[15];
	private final float[] floatStack = new float[15];
	private final double[] doubleStack = new double[15];
	private final Object[] objectStack = new Object[15];
	public long tempLong;
	public float tempFloat;
	public double tempDouble;
	/**
	 * Index of the next free entry, shared by the int and object arrays.
	 */
	private int stackPointer;
	/**
	 * Start of the entries dropped by step 3; it is -1 until step 3 runs, so steps 4 and 11 need
	 * step 3 first or they index -1.
	 */
	private int framePointer;

	// Runs one step of the stack machine; returns 0 when the step was handled,
	// otherwise the unknown step number itself.
	public int execute(int method) {
		// Step 0 has no case, so it reaches default and returns 0, the same value a handled step
		// returns.
		switch(method) {
			case 1:
				objectStack[stackPointer++] = argument;
				break;
			case 2: {
				// move the top into slot 14 and replace it with slot 7
				Object top = objectStack[--stackPointer];
				objectStack[stackPointer] = null;
				objectStack[14] = top;
				objectStack[stackPointer++] = objectStack[7];
				break;
			}
			case 3:
				// Example: with stackPointer 3 and operand 2, both pointers become 1; steps 4 or
				// 11 then read entry 1, then entry 2, moving framePointer up by one each time.
				stackPointer -= operand;
				framePointer = stackPointer;
				break;
			case 4: {
				int slot = framePointer++;
				Object value = objectStack[slot];
				// Clearing the slot means the frame entry now lives only in objectResult.
				objectStack[slot] = null;
				objectResult = value;
				break;
			}
			case 5:
				intStack[stackPointer++] = operand;
				break;
			case 6:
				result = intStack[--stackPointer];
				break;
			case 7:
				objectStack[stackPointer++] = objectStack[8];
				break;
			case 8:
				objectStack[stackPointer++] = objectStack[7];
				break;
			case 9: {
				Object top = objectStack[--stackPointer];
				objectStack[stackPointer] = null;
				objectStack[8] = top;
				objectStack[stackPointer++] = objectStack[7];
				break;
			}
			case 10: {
				Object top = objectStack[--stackPointer];
				objectStack[stackPointer] = null;
				objectStack[9] = top;
				objectStack[stackPointer++] = objectStack[8];
				// Register 8 is pushed and popped straight away, so the net effect is register 8
				// copied into register 10 and the stack one entry shorter.
				Object next = objectStack[--stackPointer];
				objectStack[stackPointer] = null;
				objectStack[10] = next;
				break;
			}
			case 11:
				result = intStack[framePointer++];
				break;
			case 12:
				objectStack[stackPointer++] = objectStack[8];
				// Register 8 and the int 10 go to consecutive indices, so the stack grows by two.
				intStack[stackPointer++] = 10;
				break;
			case 13: {
				Object top = objectStack[--stackPointer];
				objectStack[stackPointer] = null;
				objectStack[11] = top;
				objectStack[stackPointer++] = objectStack[10];
				break;
			}
			case 14: {
				Object top = objectStack[--stackPointer];
				objectStack[stackPointer] = null;
				objectStack[10] = top;
				break;
			}
			case 15:
				objectStack[stackPointer++] = objectStack[10];
				break;
			case 16:
				// A nonzero int gives 1 and zero gives 0; step 52 gives the reverse.
				result = intStack[--stackPointer] == 0 ? 0 : 1;
				break;
			case 17: {
				Object top = objectStack[--stackPointer];
				objectStack[stackPointer] = null;
				objectStack[8] = top;
				break;
			}
			case 18:
				objectStack[stackPointer++] = objectStack[11];
				objectStack[stackPointer++] = objectStack[8];
				break;
			case 19: {
				Object top = objectStack[--stackPointer];
				objectStack[stackPointer] = null;
				objectStack[12] = top;
				break;
			}
			case 20: {
				Object top = objectStack[--stackPointer];
				objectStack[stackPointer] = null;
				objectStack[13] = top;
				objectStack[stackPointer++] = objectStack[9];
				break;
			}
			case 21:
				objectStack[stackPointer++] = objectStack[9];
				break;
			case 22:
				objectStack[stackPointer++] = objectStack[12];
				break;
			case 23: {
				// duplicate the top
				int top = stackPointer++;
				objectStack[top] = objectStack[top - 1];
				break;
			}
			case 24:
				objectStack[stackPointer++] = objectStack[11];
				break;
			case 25:
				objectStack[stackPointer++] = objectStack[7];
				objectStack[stackPointer++] = objectStack[10];
				break;
			case 26:
				objectStack[stackPointer++] = objectStack[13];
				break;
			case 27:
				objectStack[stackPointer++] = objectStack[7];
				intStack[stackPointer++] = 1;
				break;
			case 28:
				objectStack[stackPointer++] = objectStack[14];
				break;
			case 29: {
				// compare the top two references
				stackPointer -= 2;
				Object first = objectStack[stackPointer];
				objectStack[stackPointer] = null;
				Object second = objectStack[stackPointer + 1];
				objectStack[stackPointer + 1] = null;
				// Compares identity, not equals: two distinct objects that are equal still give 0.
				result = first != second ? 0 : 1;
				break;
			}
			case 30: {
				Object top = objectStack[--stackPointer];
				objectStack[stackPointer] = null;
				objectStack[13] = top;
				break;
			}
			case 31: {
				Object top = objectStack[--stackPointer];
				objectStack[stackPointer] = null;
				objectStack[11] = top;
				objectStack[stackPointer++] = objectStack[7];
				break;
			}
			case 32: {
				Object top = objectStack[--stackPointer];
				objectStack[stackPointer] = null;
				objectStack[9] = top;
				break;
			}
			case 33: {
				// swap the top two
				Object top = objectStack[stackPointer - 1];
				objectStack[stackPointer - 1] = null;
				Object below = objectStack[stackPointer - 2];
				objectStack[stackPointer - 2] = null;
				objectStack[stackPointer - 1] = below;
				objectStack[stackPointer - 2] = top;
				break;
			}
			case 34:
				objectStack[--stackPointer] = null;
				break;
			case 35: {
				// copy the top into slot 8
				Object top = objectStack[--stackPointer];
				objectStack[stackPointer] = null;
				objectStack[8] = top;
				objectStack[stackPointer++] = top;
				break;
			}
			case 36: {
				// push slot 10 and swap it under the previous top
				int top = stackPointer++;
				objectStack[top] = objectStack[10];
				Object pushed = objectStack[top];
				objectStack[top] = null;
				Object below = objectStack[top - 1];
				objectStack[top - 1] = null;
				objectStack[top] = below;
				objectStack[top - 1] = pushed;
				break;
			}
			case 37:
				objectStack[stackPointer++] = objectStack[10];
				objectStack[stackPointer++] = objectStack[7];
				break;
			case 38: {
				// Reads the top without popping: stackPointer stays where it was, but the slot is
				// now null.
				Object top = objectStack[stackPointer - 1];
				objectStack[stackPointer - 1] = null;
				objectResult = top;
				break;
			}
			case 39:
				intStack[stackPointer++] = 2;
				break;
			case 40:
				intStack[stackPointer++] = 2;
				stackPointer--;
				// Example: with 7 below the pushed 2, this stores 7 % 2 = 1 at that index; the
				// next line then moves the pointer below it and clears the object entry there.
				intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
				objectStack[--stackPointer] = null;
				break;
			case 41:
				break;
			case 42:
				intStack[stackPointer++] = 91;
				stackPointer--;
				// Adds 91 to the int on top in place, so the depth is unchanged.
				intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
				break;
			case 43: {
				int top = stackPointer++;
				intStack[top] = intStack[top - 1];
				break;
			}
			case 44:
				intStack[stackPointer++] = 128;
				break;
			case 45:
				stackPointer--;
				intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
				break;
			case 46:
				intStack[stackPointer++] = 2;
				stackPointer--;
				intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
				break;
			case 47:
				intStack[stackPointer++] = 37;
				break;
			case 48:
				stackPointer--;
				// Example: ints 3 and 4 on top become 7, then a copy of 7, then 128, which leaves
				// the stack one entry deeper than before.
				intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
				stackPointer++;
				intStack[stackPointer - 1] = intStack[stackPointer - 2];
				intStack[stackPointer++] = 128;
				break;
			case 49:
				objectStack[stackPointer++] = null;
				break;
			case 50: {
				intStack[stackPointer++] = 39;
				stackPointer--;
				intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
				int top = stackPointer++;
				intStack[top] = intStack[top - 1];
				break;
			}
			case 51:
				intStack[stackPointer++] = 128;
				stackPointer--;
				// Example: 7 on top becomes 7 % 128 = 7, and 200 becomes 72.
				intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
				break;
			case 52:
				result = intStack[--stackPointer] != 0 ? 0 : 1;
				break;
			case 53: {
				Object top = objectStack[--stackPointer];
				objectStack[stackPointer] = null;
				objectStack[14] = top;
				break;
			}
			case 54: {
				Object top = objectStack[stackPointer - 1];
				objectStack[stackPointer - 1] = null;
				// Casts the top object to int[]; an object of any other type makes the cast throw
				// ClassCastException, and null throws NullPointerException on length.
				intStack[stackPointer - 1] = ((int[]) top).length;
				objectStack[--stackPointer] = null;
				break;
			}
			case 55:
				intStack[stackPointer++] = 72;
				break;
			case 56:
				intStack[stackPointer++] = 39;
				break;
			case 57:
				intStack[stackPointer++] = 1;
				break;
			case 58:
				intStack[stackPointer++] = 0;
				break;
			case 59:
				intStack[stackPointer++] = 84;
				break;
			case 60:
				intStack[stackPointer++] = 71;
				break;
			case 61:
				// clear the stack, leaving only the argument
				while(stackPointer > 0) {
					objectStack[--stackPointer] = null;
				}
				stackPointer = 1;
				objectStack[stackPointer - 1] = argument;
				break;
			case 62:
				intStack[stackPointer++] = 2;
				intStack[stackPointer++] = 2;
				break;
			case 63:
				stackPointer--;
				intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
				objectStack[--stackPointer] = null;
				break;
			case 64:
				intStack[stackPointer++] = 111;
				break;
			case 65:
				// The left index is computed before the decrement, so the sum of the top two lands
				// one below the old top, and the pointer ends just above it.
				intStack[stackPointer - 2] = intStack[stackPointer - 2] + intStack[--stackPointer];
				break;
			case 66: {
				int top = stackPointer++;
				intStack[top] = intStack[top - 1];
				intStack[stackPointer++] = 128;
				break;
			}
			case 67:
				intStack[stackPointer++] = 5;
				break;
			case 68:
				intStack[stackPointer++] = 0;
				stackPointer--;
				intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
				break;
			case 69:
				intStack[stackPointer++] = 66;
				break;
			case 70:
				intStack[stackPointer++] = 69;
				break;
			case 71:
				objectStack[stackPointer++] = objectStack[7];
				objectStack[stackPointer++] = objectStack[8];
				break;
			case 72:
				intStack[stackPointer++] = 2;
				intStack[stackPointer++] = 2;
				stackPointer--;
				intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
				break;
			case 73:
				intStack[stackPointer++] = 93;
				break;
			case 74: {
				int top = stackPointer++;
				intStack[top] = intStack[top - 1];
				intStack[stackPointer++] = 128;
				stackPointer--;
				// Example: 300 on top becomes 300 with 300 % 128 = 44 above it, so the original
				// stays below its remainder.
				intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
				break;
			}
			case 75:
				objectStack[stackPointer++] = objectStack[7];
				objectStack[stackPointer++] = objectStack[8];
				objectStack[stackPointer++] = objectStack[9];
				break;
			case 76: {
				intStack[stackPointer++] = 111;
				stackPointer--;
				// Adds 111 in place, then duplicates the sum; steps 79 and 50 do the same with 105
				// and 39.
				intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
				int top = stackPointer++;
				intStack[top] = intStack[top - 1];
				break;
			}
			case 77:
				intStack[stackPointer++] = 44;
				intStack[stackPointer++] = 0;
				break;
			case 78:
				stackPointer--;
				intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
				break;
			case 79: {
				intStack[stackPointer++] = 105;
				stackPointer--;
				intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
				int top = stackPointer++;
				intStack[top] = intStack[top - 1];
				break;
			}
			case 80:
				intStack[stackPointer++] = 68;
				break;
			case 81:
				intStack[stackPointer++] = 47;
				break;
			default:
				return method;
		}
		return 0;
	}

	/**
	 * Fills registers 7, 8 and 9 from the three arguments.
	 */
	public TrustErrorTerminalDisconnectedError(Object first, Object second, Object third) {
		objectStack[7] = first;
		objectStack[8] = second;
		objectStack[9] = third;
		stackPointer = 0;
		framePointer = -1;
	}

	/**
	 * Leaves register 9 null, so steps 20, 21 and 75 push null until step 10 or 32 writes register
	 * 9.
	 */
	public TrustErrorTerminalDisconnectedError(Object first, Object second) {
		objectStack[7] = first;
		objectStack[8] = second;
		stackPointer = 0;
		framePointer = -1;
	}
}
