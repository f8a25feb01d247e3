/*
 * Runs single numeric opcodes against parallel typed stacks that share one stack pointer, so a
 * slot index is the same depth in the int, long and object arrays. A caller sets input, operand or
 * longOperand, calls execute with an opcode, then reads result or lastPopped. Object slots 7 to 9
 * double as registers that opcodes copy to and from. Opcode 1 rewinds the stack and starts a
 * cursor that opcodes 2 and 13 then walk upward, so those two only work after opcode 1.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine. Each call to {@link #execute(int)} runs one opcode;
 * values go in and out through the public fields.
 */
public class StackMachine {

    // Values exchanged with the caller
    public Object input;
    /**
     * Count of slots dropped by opcode 1 and value pushed by opcode 10.
     */
    public int operand;
    public float floatOperand;
    public long longOperand;
    public double doubleOperand;
    /**
     * Set by opcodes 13, 15, 17, 61, 65 and 70, and kept until one of them runs again.
     */
    public int result;
    public float floatResult;
    public long longResult;
    public double doubleResult;
    /**
     * Filled by opcode 2 from the cursor and by opcode 8 from the top; the source slot is nulled.
     */
    public Object lastPopped;

    // Operand stacks; object slots 7, 8 and 9 also serve as registers
    private final int[] intStack = new int[10];
    private final long[] longStack = new long[10];
    private final float[] floatStack = new float[10];
    private final double[] doubleStack = new double[10];
    private final Object[] objectStack = new Object[10];

    private int stackPointer;
    // Read cursor used by opcodes 2 and 13
    private int programCounter;

    /**
     * The cursor starts at -1, so opcode 2 or 13 before opcode 1 throws.
     */
    public StackMachine( Object objectState, Object objectInput ) {
	objectStack[7] = objectState;
	objectStack[8] = objectInput;
	stackPointer = 0;
	programCounter = -1;
    }


    /**
     * Register 8 stays null until opcode 37 or 71 stores into it.
     */
    public StackMachine( Object objectState ) {
	objectStack[7] = objectState;
	stackPointer = 0;
	programCounter = -1;
    }


    /**
     * Returns 0 for handled opcodes and the opcode itself otherwise, so a non-zero return marks an
     * unknown opcode; opcode 0 falls to default yet returns 0, indistinguishable from success.
     */
    public int execute( int operation ) {
	switch( operation ) {

	    case 1:
		// Example: with stackPointer 5 and operand 2 both become 3, and later opcode 13 calls read
		// intStack[3] then intStack[4].
		stackPointer -= operand;
		programCounter = stackPointer;
		return 0;

	    case 2:
	    {
		Object value = objectStack[programCounter];
		objectStack[programCounter++] = null;
		lastPopped = value;
		return 0;
	    }

	    case 3:
		objectStack[stackPointer++] = input;
		return 0;

	    case 4:
		objectStack[stackPointer++] = objectStack[7];
		return 0;

	    case 5:
		intStack[stackPointer++] = 2;
		return 0;

	    case 6:
		// Pops the top and replaces the one below with below % top; Java keeps the dividend's
		// sign, so -7 and 3 give -1, and a zero top throws ArithmeticException.
		stackPointer--;
		intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
		return 0;

	    case 7:
		objectStack[--stackPointer] = null;
		return 0;

	    case 8:
	    {
		// The slot stays counted in the stack but now holds null.
		Object value = objectStack[stackPointer - 1];
		objectStack[stackPointer - 1] = null;
		lastPopped = value;
		return 0;
	    }

	    case 9:
		return 0;

	    case 10:
		intStack[stackPointer++] = operand;
		return 0;

	    case 11:
		// Adds 13 to the top in place, then pushes a copy: a top of 5 becomes 18, 18.
		intStack[stackPointer] = 13;
		intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
		intStack[stackPointer] = intStack[stackPointer - 1];
		stackPointer++;
		return 0;

	    case 12:
		// No push: 200 becomes 72, while -3 stays -3.
		intStack[stackPointer] = 128;
		intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
		return 0;

	    case 13:
		result = intStack[programCounter++];
		return 0;

	    case 14:
		intStack[stackPointer] = 2;
		intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
		return 0;

	    case 15:
		// Pops an int; result is 1 for zero, 0 otherwise, the inverse of opcode 61.
		result = intStack[--stackPointer] != 0 ? 0 : 1;
		return 0;

	    case 16:
		objectStack[stackPointer++] = null;
		return 0;

	    case 17:
		result = intStack[--stackPointer];
		return 0;

	    case 18:
		intStack[stackPointer++] = 95;
		return 0;

	    case 19:
		intStack[stackPointer++] = 80;
		return 0;

	    case 20:
	    {
		// Nulls only object slots below the pointer, so registers survive when stackPointer is at
		// most 7, and int and long slots keep stale values.
		for( int index = stackPointer - 1; index >= 0; index-- ) {
		    objectStack[index] = null;
		}
		stackPointer = 1;
		objectStack[0] = input;
		return 0;
	    }

	    case 21:
		intStack[stackPointer] = 2;
		intStack[stackPointer + 1] = 2;
		intStack[stackPointer] %= intStack[stackPointer + 1];
		stackPointer++;
		return 0;

	    case 22:
		intStack[stackPointer++] = 125;
		return 0;

	    case 23:
		stackPointer--;
		intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
		return 0;

	    case 24:
		// Pushes a copy of the top and then 128 above it, raising depth by two.
		intStack[stackPointer] = intStack[stackPointer - 1];
		intStack[stackPointer + 1] = 128;
		stackPointer += 2;
		return 0;

	    case 25:
		intStack[stackPointer++] = 39;
		return 0;

	    case 26:
		intStack[stackPointer] = intStack[stackPointer - 1];
		stackPointer++;
		return 0;

	    case 27:
		intStack[stackPointer] = 12;
		intStack[stackPointer + 1] = 0;
		stackPointer++;
		intStack[stackPointer - 1] /= intStack[stackPointer];
		return 0;

	    case 28:
		intStack[stackPointer++] = 58;
		return 0;

	    case 29:
		intStack[stackPointer++] = 17;
		return 0;

	    case 30:
		intStack[stackPointer++] = 63;
		return 0;

	    case 31:
		intStack[stackPointer++] = 86;
		return 0;

	    case 32:
		intStack[stackPointer] = 2;
		intStack[stackPointer + 1] = 2;
		stackPointer += 2;
		return 0;

	    case 33:
		// Same shape as opcode 11 with 125.
		intStack[stackPointer] = 125;
		intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
		intStack[stackPointer] = intStack[stackPointer - 1];
		stackPointer++;
		return 0;

	    case 34:
	    {
		int top = stackPointer++;
		objectStack[top] = null;
		Object value = objectStack[top];
		objectStack[top] = null;
		intStack[top] = ((int[])value).length;
		stackPointer = top;
		objectStack[top] = null;
		return 0;
	    }

	    case 35:
		intStack[stackPointer++] = 0;
		return 0;

	    case 36:
		intStack[stackPointer++] = 1;
		return 0;

	    case 37:
	    {
		// Copies the top object into register 8 without popping; the scratch slot at stackPointer
		// is nulled after use. Opcode 38 does the same for register 9.
		objectStack[stackPointer] = objectStack[stackPointer - 1];
		Object value = objectStack[stackPointer];
		objectStack[stackPointer] = null;
		objectStack[8] = value;
		return 0;
	    }

	    case 38:
	    {
		objectStack[stackPointer] = objectStack[stackPointer - 1];
		Object value = objectStack[stackPointer];
		objectStack[stackPointer] = null;
		objectStack[9] = value;
		return 0;
	    }

	    case 39:
		intStack[stackPointer++] = 3;
		return 0;

	    case 40:
		stackPointer--;
		intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
		return 0;

	    case 41:
		objectStack[stackPointer - 1] = null;
		objectStack[stackPointer - 1] = objectStack[9];
		return 0;

	    case 42:
		intStack[stackPointer++] = 10;
		return 0;

	    case 43:
		// Long pushes use the shared pointer, taking the depth an int or object would.
		longStack[stackPointer++] = longOperand;
		return 0;

	    case 44:
		longStack[stackPointer++] = 0L;
		return 0;

	    case 45:
	    {
		// compare the two top longs, then add the result to the int below them
		stackPointer--;
		// Example: int 10 at slot 0 and longs 5 and 9 at slots 1 and 2, with stackPointer 3, give
		// a comparison of -1, leaving stackPointer 1 and slot 0 holding 9.
		long left = longStack[stackPointer - 1];
		long right = longStack[stackPointer];
		intStack[stackPointer - 1] = left < right ? -1 : left == right ? 0 : 1;
		stackPointer--;
		intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
		return 0;
	    }

	    case 46:
		intStack[stackPointer++] = 8;
		return 0;

	    case 47:
		intStack[stackPointer] = 48;
		intStack[stackPointer + 1] = 0;
		stackPointer += 2;
		return 0;

	    case 48:
		objectStack[stackPointer++] = objectStack[8];
		return 0;

	    case 49:
		stackPointer--;
		intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
		stackPointer--;
		objectStack[stackPointer] = null;
		return 0;

	    case 50:
		intStack[stackPointer] = 31;
		intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
		return 0;

	    case 51:
		// Pushes top % 128 above the untouched original: 300 leaves 300, 44.
		intStack[stackPointer] = intStack[stackPointer - 1];
		intStack[stackPointer + 1] = 128;
		stackPointer++;
		intStack[stackPointer - 1] %= intStack[stackPointer];
		return 0;

	    case 52:
		intStack[stackPointer] = 54;
		intStack[stackPointer + 1] = 0;
		stackPointer += 2;
		return 0;

	    case 53:
		stackPointer--;
		// Truncates toward zero, so -7 / 2 is -3; a zero divisor throws ArithmeticException.
		intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
		return 0;

	    case 54:
		intStack[stackPointer++] = 12;
		return 0;

	    case 55:
		intStack[stackPointer++] = 5;
		return 0;

	    case 56:
		intStack[stackPointer++] = 48;
		return 0;

	    case 57:
		intStack[stackPointer] = 0;
		intStack[stackPointer + 1] = 0;
		stackPointer += 2;
		return 0;

	    case 58:
		intStack[stackPointer++] = 41;
		return 0;

	    case 59:
		intStack[stackPointer] = 2;
		intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
		stackPointer--;
		objectStack[stackPointer] = null;
		return 0;

	    case 60:
		intStack[stackPointer++] = 45;
		return 0;

	    case 61:
		result = intStack[--stackPointer] == 0 ? 0 : 1;
		return 0;

	    case 62:
		intStack[stackPointer++] = 31;
		return 0;

	    case 63:
		// Keeps both int slots and puts register 7 into the top's object slot.
		intStack[stackPointer - 2] = intStack[stackPointer - 2] * intStack[stackPointer - 1];
		objectStack[stackPointer - 1] = objectStack[7];
		return 0;

	    case 64:
		intStack[stackPointer] = 31;
		// A top of 3 becomes 93, with the state object pushed above it.
		intStack[stackPointer - 1] = intStack[stackPointer - 1] * intStack[stackPointer];
		objectStack[stackPointer++] = objectStack[7];
		return 0;

	    case 65:
		// Peeks, unlike opcode 17, which pops.
		result = intStack[stackPointer - 1];
		return 0;

	    case 66:
		intStack[stackPointer] = 77;
		intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
		return 0;

	    case 67:
		intStack[stackPointer++] = 55;
		return 0;

	    case 68:
		intStack[stackPointer++] = 128;
		return 0;

	    case 69:
		objectStack[stackPointer] = objectStack[7];
		objectStack[stackPointer + 1] = objectStack[8];
		stackPointer += 2;
		return 0;

	    case 70:
	    {
		// pop two objects and compare them by reference
		stackPointer -= 2;
		Object first = objectStack[stackPointer];
		objectStack[stackPointer] = null;
		Object second = objectStack[stackPointer + 1];
		objectStack[stackPointer + 1] = null;
		// Reference equality, not equals: two distinct but equal objects give 0.
		result = first != second ? 0 : 1;
		return 0;
	    }

	    case 71:
	    {
		stackPointer--;
		Object value = objectStack[stackPointer];
		objectStack[stackPointer] = null;
		objectStack[8] = value;
		return 0;
	    }

	    case 72:
		intStack[stackPointer] = 45;
		intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
		return 0;

	    case 73:
		intStack[stackPointer++] = 117;
		return 0;

	    case 74:
		// Adds the top into the second and copies the sum back without changing depth: 4, 6 become
		// 10, 10.
		intStack[stackPointer - 2] = intStack[stackPointer - 2] + intStack[stackPointer - 1];
		intStack[stackPointer - 1] = intStack[stackPointer - 2];
		return 0;

	    case 75:
		// Like opcodes 50, 66, 72, 76 and 77, adds a constant to the top in place without a push.
		intStack[stackPointer] = 113;
		intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
		return 0;

	    case 76:
		intStack[stackPointer] = 83;
		intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
		return 0;

	    case 77:
		intStack[stackPointer] = 73;
		intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
		return 0;

	    case 78:
		intStack[stackPointer++] = 47;
		return 0;

	    case 79:
		intStack[stackPointer++] = 53;
		return 0;

	    case 80:
		intStack[stackPointer++] = 1;
		return 0;

	    default:
		return operation;
	}
    }

}
