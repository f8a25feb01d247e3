/*
 * Interprets integer opcodes one at a time against a small fixed-size stack built from parallel
 * int and Object arrays that share one stack pointer, so one slot index names both an int cell and
 * an object cell. Constructors seed slots 8 to 12 with their arguments, and some opcodes copy
 * these onto the stack top. Other opcodes load constants, do int arithmetic, store test results in
 * condition and move objects into resultObject. Opcode 9 must run before 10 or 24, since it sets
 * the read pointer those two advance.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

/**
 * Small stack machine: {@link #execute(int)} runs one opcode against the value stacks
 * and returns 0, or the opcode itself when it is not handled here.
 */
public class InternalReaderclearTransaction1{
	/**
	 * Holds the last test result: opcodes 11, 23, 28 and 31 store 0 or 1, while 10 and 16 copy a
	 * raw stack int.
	 */
	public int condition;
	/**
	 * Read by opcode 5 as the value to push and by opcode 9 as the count of slots to drop.
	 */
	public int operand;
	/**
	 * Index of the next free slot in intStack and objectStack; with 13 slots, a push past index 12
	 * throws ArrayIndexOutOfBoundsException, and a push that reaches index 8 overwrites a
	 * constructor argument.
	 */
	private int stackPointer;
	private final long[] longStack = new long[13];
	private final float[] floatStack = new float[13];
	private final double[] doubleStack = new double[13];
	private final int[] intStack = new int[13];
	public long longValue;
	/**
	 * Each case moves stackPointer itself, so callers must keep pushes and pops balanced; opcodes
	 * 2, 15 and 45 throw ArithmeticException on a zero divisor, and opcode 0 falls to default yet
	 * still returns 0.
	 */
	public int execute(int opCode){
		switch (opCode){
			case 1 :
				intStack[stackPointer++] = 2;
				return 0;

			case 2 : {
				int sp = stackPointer;
				// Pops the divisor and leaves the remainder one slot down: 7 then 3 leaves 1.
				int top = stackPointer = sp - 1;
				intStack[sp - 2] = intStack[sp - 2] % intStack[top];
				return 0;
			}

			case 3 : {
				int top = --stackPointer;
				objectStack[top] = null;
				return 0;
			}

			// Both 4 and 5 break and then reach the final return of 0.
			case 4 :
				break;

			case 5 :
				intStack[stackPointer++] = operand;
				break;

			case 6 : {
				int sp = stackPointer;
				// Pushes 65 and pops it at once, so the net effect adds 65 to the top int: 10
				// becomes 75.
				stackPointer = sp + 1;
				intStack[sp] = 65;
				stackPointer = sp;
				intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
				return 0;
			}

			case 7 : {
				// Duplicates the top int.
				int sp = stackPointer;
				stackPointer = sp + 1;
				intStack[sp] = intStack[sp - 1];
				return 0;
			}

			case 8 :
				intStack[stackPointer++] = 128;
				return 0;

			case 9 :
				// Drops operand slots at once and points readPointer at the lowest dropped slot,
				// so 10 and 24 read those values bottom up: stackPointer 5 with operand 2 sets
				// both to 3.
				readPointer = stackPointer -= operand;
				return 0;

			case 10 :
				// Reads without clearing, unlike 24, and advances readPointer.
				condition = intStack[readPointer++];
				return 0;

			case 11 : {
				int top = --stackPointer;
				// Pops and stores 1 when the popped int was zero, else 0.
				condition = intStack[top] != 0 ? 0 : 1;
				return 0;
			}

			case 12 : {
				int sp = stackPointer;
				stackPointer = sp + 1;
				intStack[sp] = 2;
				stackPointer = sp;
				// Java's % keeps the dividend's sign, so -3 becomes -1 here, not 1.
				intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
				return 0;
			}

			case 13 : {
				int sp = stackPointer;
				// Moves the top object into resultObject and clears its slot, but leaves
				// stackPointer unchanged.
				Object value = objectStack[sp - 1];
				objectStack[sp - 1] = null;
				resultObject = value;
				return 0;
			}

			case 14 : {
				int sp = stackPointer;
				// Pushes 25 then 0, raising stackPointer by two.
				int next = stackPointer = sp + 1;
				intStack[sp] = 25;
				stackPointer = sp + 2;
				intStack[next] = 0;
				return 0;
			}

			case 15 : {
				int sp = stackPointer;
				// Divides the second int by the top one, truncating toward zero, then lowers
				// stackPointer again, so two slots are removed and the quotient sits at the new
				// stackPointer: 7 then 2 leaves 3 there.
				int top = stackPointer = sp - 1;
				intStack[sp - 2] = intStack[sp - 2] / intStack[top];
				int below = stackPointer = sp - 2;
				objectStack[below] = null;
				return 0;
			}

			case 16 :
				condition = intStack[--stackPointer];
				return 0;

			case 17 :
				intStack[stackPointer++] = 1;
				return 0;

			case 18 :
				intStack[stackPointer++] = 0;
				return 0;

			case 19 : {
				// Clears object slots below stackPointer only, then restarts with inputObject as
				// the sole entry; higher slots, including 8 to 12 when the stack is shallow, keep
				// their values.
				for (int i = stackPointer - 1; i >= 0; i--) {
					objectStack[i] = null;
				}
				stackPointer = 1;
				objectStack[0] = inputObject;
				return 0;
			}

			case 20 :
				intStack[stackPointer++] = 7;
				return 0;

			case 21 : {
				int sp = stackPointer;
				int top = stackPointer = sp - 1;
				intStack[sp - 2] = intStack[sp - 2] + intStack[top];
				return 0;
			}

			case 22 : {
				int sp = stackPointer;
				// Duplicates the top int and replaces the copy with its remainder by 128, keeping
				// the original beneath: 300 yields 300 then 44.
				int next = stackPointer = sp + 1;
				intStack[sp] = intStack[sp - 1];
				stackPointer = sp + 2;
				intStack[next] = 128;
				int top = stackPointer = sp + 1;
				intStack[sp] %= intStack[top];
				return 0;
			}

			case 23 : {
				int top = --stackPointer;
				// Pops and stores 1 when the popped int was non-zero, else 0.
				condition = intStack[top] == 0 ? 0 : 1;
				return 0;
			}

			case 24 : {
				// Moves the object at readPointer into resultObject, clears that slot and advances
				// readPointer.
				int rp = readPointer;
				readPointer = rp + 1;
				Object value = objectStack[rp];
				objectStack[rp] = null;
				resultObject = value;
				return 0;
			}

			case 25 :
				objectStack[stackPointer++] = null;
				return 0;

			case 26 :
				objectStack[stackPointer++] = objectStack[9];
				return 0;

			case 27 :
				objectStack[stackPointer++] = inputObject;
				return 0;

			case 28 : {
				// Pops two objects and sets condition to 1 only when both are the same reference;
				// equals is not called.
				int sp = stackPointer;
				int below = sp - 2;
				stackPointer = below;
				Object first = objectStack[below];
				objectStack[below] = null;
				Object second = objectStack[sp - 1];
				objectStack[sp - 1] = null;
				condition = first != second ? 0 : 1;
				return 0;
			}

			case 29 :
				objectStack[stackPointer++] = objectStack[8];
				return 0;

			case 30 : {
				int sp = stackPointer;
				stackPointer = sp + 1;
				objectStack[sp] = objectStack[sp - 1];
				return 0;
			}

			case 31 : {
				// Pops and stores 1 when the object was non-null, else 0.
				int top = stackPointer - 1;
				stackPointer = top;
				Object value = objectStack[top];
				objectStack[top] = null;
				condition = value == null ? 0 : 1;
				return 0;
			}

			case 32 :
				intStack[stackPointer++] = 3000;
				return 0;

			case 33 : {
				int sp = stackPointer;
				// Pushes 2 % 2, so the net effect is one pushed 0.
				int next = stackPointer = sp + 1;
				intStack[sp] = 2;
				stackPointer = sp + 2;
				intStack[next] = 2;
				int top = stackPointer = sp + 1;
				intStack[sp] %= intStack[top];
				return 0;
			}

			case 34 :
				intStack[stackPointer++] = 53;
				return 0;

			case 35 : {
				int sp = stackPointer;
				stackPointer = sp + 1;
				intStack[sp] = 128;
				stackPointer = sp;
				intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
				return 0;
			}

			case 36 : {
				int sp = stackPointer;
				stackPointer = sp + 1;
				intStack[sp] = 87;
				stackPointer = sp;
				intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
				return 0;
			}

			case 37 : {
				int sp = stackPointer;
				// Pushes 5 << 2, so the net effect is one pushed 20.
				int next = stackPointer = sp + 1;
				intStack[sp] = 5;
				stackPointer = sp + 2;
				intStack[next] = 2;
				int top = stackPointer = sp + 1;
				intStack[sp] <<= intStack[top];
				return 0;
			}

			case 38 : {
				int sp = stackPointer;
				// Duplicates the top int and pushes 128 without taking the remainder that 22
				// applies.
				int next = stackPointer = sp + 1;
				intStack[sp] = intStack[sp - 1];
				stackPointer = sp + 2;
				intStack[next] = 128;
				return 0;
			}

			case 39 :
				intStack[stackPointer++] = 49;
				return 0;

			case 40 :
				objectStack[stackPointer++] = objectStack[10];
				return 0;

			case 41 : {
				// Pushes two nulls and then the object from slot 10, three slots in all.
				int sp = stackPointer;
				int second = stackPointer = sp + 1;
				objectStack[sp] = null;
				int third = stackPointer = sp + 2;
				objectStack[second] = null;
				stackPointer = sp + 3;
				objectStack[third] = objectStack[10];
				return 0;
			}

			case 42 : {
				// The 3 goes to the int cell of the current slot and the null to the object cell
				// of the next one.
				int sp = stackPointer;
				int next = stackPointer = sp + 1;
				intStack[sp] = 3;
				stackPointer = sp + 2;
				objectStack[next] = null;
				return 0;
			}

			case 43 : {
				int sp = stackPointer;
				int next = stackPointer = sp + 1;
				intStack[sp] = 2;
				stackPointer = sp + 2;
				intStack[next] = 2;
				return 0;
			}

			case 44 : {
				int sp = stackPointer;
				// Adds 81 to the top int and then duplicates the sum: 4 gives 85, 85.
				stackPointer = sp + 1;
				intStack[sp] = 81;
				stackPointer = sp;
				intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
				stackPointer = sp + 1;
				intStack[sp] = intStack[sp - 1];
				return 0;
			}

			case 45 : {
				// Same two-slot drop as 15, but keeps the remainder: 7 then 2 leaves 1 at the new
				// stackPointer.
				int sp = stackPointer;
				int top = stackPointer = sp - 1;
				intStack[sp - 2] = intStack[sp - 2] % intStack[top];
				int below = stackPointer = sp - 2;
				objectStack[below] = null;
				return 0;
			}

			case 46 : {
				int sp = stackPointer;
				stackPointer = sp + 1;
				intStack[sp] = 117;
				stackPointer = sp;
				intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
				return 0;
			}

			case 47 : {
				int sp = stackPointer;
				// Reads the top object as an int array and writes its length into the same slot's
				// int cell, then lowers stackPointer; a non-array throws ClassCastException and
				// null throws NullPointerException.
				Object value = objectStack[sp - 1];
				objectStack[sp - 1] = null;
				intStack[sp - 1] = ((int[]) value).length;
				objectStack[stackPointer = sp - 1] = null;
				return 0;
			}

			case 48 :
				intStack[stackPointer++] = 28;
				return 0;

			case 49 :
				intStack[stackPointer++] = 20;
				return 0;

			case 50 :
				// Pushes the int that a constructor placed in slot 9.
				intStack[stackPointer++] = intStack[9];
				return 0;

			case 51 : {
				int sp = stackPointer;
				// Pushes a null and then the object from slot 8.
				int next = stackPointer = sp + 1;
				objectStack[sp] = null;
				stackPointer = sp + 2;
				objectStack[next] = objectStack[8];
				return 0;
			}

			case 52 :
				intStack[stackPointer++] = 3;
				return 0;

			case 53 :
				intStack[stackPointer++] = 43;
				return 0;

			case 54 : {
				int sp = stackPointer;
				stackPointer = sp + 1;
				intStack[sp] = 67;
				stackPointer = sp;
				intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
				return 0;
			}

			default :
				return opCode;
		}
		return 0;
	}
	public Object resultObject;
	/**
	 * Shares stackPointer with intStack; constructors fill slots 8, 9, 10 and 11.
	 */
	private final Object[] objectStack = new Object[13];
	/**
	 * Stays -1 until opcode 9 sets it, so running 10 or 24 first throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int readPointer;
	/**
	 * Pushed by 27 and made the sole entry by 19; null unless a caller sets it.
	 */
	public Object inputObject;
	public InternalReaderclearTransaction1(Object obj, Object obj1){
		// Arguments go into fixed slots, not onto the stack, so the stack starts empty and opcodes
		// such as 26, 29 and 51 copy them up.
		objectStack[8] = obj;
		objectStack[9] = obj1;
		stackPointer = 0;
		readPointer = -1;
	}
	public InternalReaderclearTransaction1(Object obj){
		objectStack[8] = obj;
		stackPointer = 0;
		readPointer = -1;
	}
	public InternalReaderclearTransaction1(Object obj, int i){
		objectStack[8] = obj;
		// Opcode 50 pushes this int from slot 9.
		intStack[9] = i;
		stackPointer = 0;
		readPointer = -1;
	}
	public InternalReaderclearTransaction1(Object obj, int i, Object obj1, int j){
		objectStack[8] = obj;
		intStack[9] = i;
		// Opcodes 40 and 41 push this object from slot 10.
		objectStack[10] = obj1;
		intStack[11] = j;
		stackPointer = 0;
		readPointer = -1;
	}
	public InternalReaderclearTransaction1(Object obj, int i, Object obj1, Object obj2, int j){
		objectStack[8] = obj;
		intStack[9] = i;
		objectStack[10] = obj1;
		objectStack[11] = obj2;
		intStack[12] = j;
		stackPointer = 0;
		readPointer = -1;
	}
	public double doubleValue;
	public float floatValue;
	public long longValue2;
	public double doubleValue3;
	public float floatValue2;
}
