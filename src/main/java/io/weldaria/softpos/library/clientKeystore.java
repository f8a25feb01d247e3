/*
 * Interprets one opcode per call against five parallel eight-slot stacks (int, long, float,
 * double, Object) that share one stack pointer, plus a separate read cursor in programCounter.
 * Callers set the public operand or initialValue fields before a step that reads them (opcodes 1
 * and 9 read operand; 3 and 24 read initialValue) and read result or lastPopped afterwards.
 * Constructors seed fixed slots 4 to 7, which opcodes 4, 30, 33 and 37 push and opcodes 36 and 55
 * overwrite. The caller drives the order of steps by calling execute repeatedly.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: {@link #execute(int)} runs a single opcode against the
 * typed stacks and the public registers.
 */
public class clientKeystore
{
	/**
	 * The stacks share one index space, so stackPointer counts slots across all of them; any write
	 * at index 8 or higher throws ArrayIndexOutOfBoundsException.
	 */
	private final int [] intStack = new int [8];
	private final long [] longStack = new long [8];
	private final float [] floatStack = new float [8];
	private final double [] doubleStack = new double [8];
	private final Object [] objectStack = new Object [8];
	private int stackPointer = 0;
	/**
	 * Starts at -1, so opcodes 2 and 12 throw until opcode 1 has set the cursor from the stack
	 * pointer.
	 */
	private int programCounter = -1;

	public long longRegister = 0;
	public float floatRegister = 0;

	/**
	 * The stack pointer starts at 0 while slots 4 to 7 are seeded, so pushes that reach index 4
	 * write into these same array slots.
	 */
	public clientKeystore(Object objectSlot4, Object objectSlot5, int intSlot6, Object objectSlot7) {
		objectStack[4] = objectSlot4;
		objectStack[5] = objectSlot5;
		intStack[6] = intSlot6;
		objectStack[7] = objectSlot7;
		stackPointer = 0;
		programCounter = -1;
	}

	public Object lastPopped;

	public double doubleRegister = 0;
	
	public int operand;
	public int result;
	public float floatResult;
	public double doubleAccumulator;
	public long longResult;
	public Object initialValue;

	/**
	 * Int slot 6 stays 0 here, so opcode 33 pushes 0 unless something else has written that slot.
	 */
	public clientKeystore(Object failIndex, Object entries) {
		objectStack[4] = failIndex;
		objectStack[5] = entries;
		stackPointer = 0;
		programCounter = -1;
	}
	
	public clientKeystore(Object objectSlot4) {
		objectStack[4] = objectSlot4;
		stackPointer = 0;
		programCounter = -1;
	}
	

	/**
	 * Runs one opcode. Returns 0 for a known opcode, otherwise the opcode itself.
	 */
	public int execute(int ipc) {
		// Cases that use sp compute from the pointer at entry and write stackPointer back
		// themselves; cases using stackPointer++ or --stackPointer update the field directly.
		int sp = stackPointer;

		// Every known case overwrites ipc with 0, so this copy lets the default branch return the
		// original opcode.
		final int opcodeReturn = ipc;

		switch (ipc) {
		case 1:
			// With stackPointer 5 and operand 2, both the pointer and the cursor become 3.
			stackPointer -= operand;
			programCounter = stackPointer;
			ipc = 0;
			break;

		case 2:
			// Reads at the cursor and advances it, then clears the slot it just read.
			lastPopped = objectStack[programCounter++];
			objectStack[(programCounter - 1)] = null;
			ipc = 0;
			break;

		case 3:
			objectStack[stackPointer++] = initialValue;
			ipc = 0;
			break;

		case 4:
			objectStack[stackPointer++] = objectStack[4];
			ipc = 0;
			break;

		case 5:
			intStack[stackPointer++] = 2;
			ipc = 0;
			break;

		case 6:
			// Stores the int below the entry top modulo 2 (7 gives 1), clears that slot's object
			// and ends with the pointer one below its entry value.
			intStack[sp] = 2;
			stackPointer = (sp + 1);
			intStack[(sp - 1)] = (intStack[(sp - 1)] % intStack[sp]);
			objectStack[sp -= 1] = null;
			stackPointer = sp;
			ipc = 0;
			break;

		case 7:
			ipc = 0;
			break;

		case 8:
			lastPopped = objectStack[(stackPointer - 1)];
			objectStack[(stackPointer - 1)] = null;
			ipc = 0;
			break;

		case 9:
			intStack[stackPointer++] = operand;
			ipc = 0;
			break;

		case 10:
			// The constant goes one slot above the top and is summed into the top before the
			// pointer is restored, so the depth is unchanged: 10 becomes 89.
			intStack[sp] = 79;
			stackPointer = (sp + 1);
			intStack[(sp - 1)] = (intStack[(sp - 1)] + intStack[sp]);
			stackPointer = sp;
			ipc = 0;
			break;

		case 11:
			// Duplicates the top int and reduces the copy modulo 128, growing the stack by one:
			// 300 leaves 300 then 44.
			intStack[sp] = intStack[(sp - 1)];
			intStack[(sp + 1)] = 128;
			stackPointer = (sp + 2);
			intStack[sp] = (intStack[sp] % intStack[(sp + 1)]);
			stackPointer = (sp + 1);
			ipc = 0;
			break;

		case 12:
			// Reads through the cursor, so the stack pointer is not touched.
			result = intStack[programCounter++];
			ipc = 0;
			break;

		case 13:
			// Pops the top int; result is 1 only for zero, the reverse of opcode 35.
			result = (intStack[--stackPointer] == 0 ? 1 : 0);
			ipc = 0;
			break;

		case 14:
			intStack[sp] = 2;
			stackPointer = (sp + 1);
			intStack[(sp - 1)] = (intStack[(sp - 1)] % intStack[sp]);
			stackPointer = sp;
			ipc = 0;
			break;

		case 15:
			objectStack[sp] = null;
			stackPointer = (sp + 1);
			intStack[sp] = ((int[]) objectStack[sp]).length;
			objectStack[sp] = null;
			ipc = 0;
			break;

		case 16:
			objectStack[--stackPointer] = null;
			ipc = 0;
			break;

		case 17:
			intStack[sp] = 51;
			stackPointer = (sp + 1);
			intStack[(sp - 1)] = (intStack[(sp - 1)] + intStack[sp]);
			stackPointer = sp;
			ipc = 0;
			break;

		case 18:
			intStack[sp] = intStack[(sp - 1)];
			stackPointer = (sp + 1);
			ipc = 0;
			break;

		case 19:
			intStack[stackPointer++] = 128;
			ipc = 0;
			break;

		case 20:
			// Java's % keeps the dividend's sign, so -7 and 2 give -1, and a zero divisor throws
			// ArithmeticException.
			intStack[(sp - 2)] = (intStack[(sp - 2)] % intStack[(sp - 1)]);
			stackPointer = sp - 1;
			ipc = 0;
			break;

		case 21:
			result = intStack[--stackPointer];
			ipc = 0;
			break;

		case 22:
			intStack[stackPointer++] = 1;
			ipc = 0;
			break;

		case 23:
			intStack[stackPointer++] = 0;
			ipc = 0;
			break;

		case 24:
			// Clears object slots below the pointer only, then restarts the stack with
			// initialValue as its single entry; int slots keep their values.
			sp = stackPointer;
			while (--sp >= 0)
				objectStack[sp] = null;
			stackPointer = 1;
			objectStack[0] = initialValue;
			ipc = 0;
			break;

		case 25:
			// The pointer is not restored, so the sum is also copied upward and the stack grows by
			// one: 10 becomes 35, 35. Opcodes 27 and 31 do the same with 69 and 79.
			intStack[sp] = 25;
			stackPointer = (sp + 1);
			intStack[(sp - 1)] = (intStack[(sp - 1)] + intStack[sp]);
			intStack[sp] = intStack[(sp - 1)];
			ipc = 0;
			break;

		case 26:
			intStack[sp] = 128;
			stackPointer = (sp + 1);
			intStack[(sp - 1)] = (intStack[(sp - 1)] % intStack[sp]);
			stackPointer = sp;
			ipc = 0;
			break;

		case 27:
			intStack[sp] = 69;
			stackPointer = (sp + 1);
			intStack[(sp - 1)] = (intStack[(sp - 1)] + intStack[sp]);
			intStack[sp] = intStack[(sp - 1)];
			ipc = 0;
			break;

		case 28:
			objectStack[stackPointer++] = null;
			ipc = 0;
			break;

		case 29:
			intStack[(sp - 1)] = ((int[]) objectStack[(sp - 1)]).length;
			objectStack[sp -= 1] = null;
			ipc = 0;
			break;

		case 30:
			objectStack[stackPointer++] = objectStack[5];
			ipc = 0;
			break;

		case 31:
			intStack[sp] = 79;
			stackPointer = (sp + 1);
			intStack[(sp - 1)] = (intStack[(sp - 1)] + intStack[sp]);
			intStack[sp] = intStack[(sp - 1)];
			ipc = 0;
			break;

		case 32:
			// Casts the top object to int[] (ClassCastException otherwise), writes its length into
			// the int stack at that index, clears the object and lowers the pointer to that index.
			intStack[(sp - 1)] = ((int[]) objectStack[(sp - 1)]).length;
			objectStack[sp -= 1] = null;
			stackPointer = sp;
			ipc = 0;
			break;

		case 33:
			intStack[stackPointer++] = intStack[6];
			ipc = 0;
			break;

		case 34:
			// Pops one; 12 and 10 leave 8.
			intStack[(sp - 2)] = (intStack[(sp - 2)] & intStack[(sp - 1)]);
			stackPointer = sp - 1;
			ipc = 0;
			break;

		case 35:
			result = (intStack[--stackPointer] == 0 ? 0 : 1);
			ipc = 0;
			break;

		case 36: {
			// The popped object replaces seeded slot 5, which opcodes 30 and 37 push later.
			stackPointer = --sp;
			Object popped = objectStack[sp];
			objectStack[sp] = null;
			objectStack[5] = popped;
			ipc = 0;
			break;
		}

		case 37:
			objectStack[sp++] = objectStack[4];
			objectStack[sp++] = objectStack[5];
			stackPointer = sp;
			ipc = 0;
			break;

		case 38:
			intStack[stackPointer++] = 67;
			ipc = 0;
			break;

		case 39:
			intStack[(sp - 2)] = (intStack[(sp - 2)] + intStack[(sp - 1)]);
			stackPointer = sp - 1;
			ipc = 0;
			break;

		case 40:
			intStack[sp] = intStack[(sp - 1)];
			intStack[(sp + 1)] = 128;
			stackPointer = (sp + 2);
			ipc = 0;
			break;

		case 41:
			intStack[stackPointer++] = 26;
			ipc = 0;
			break;

		case 42:
			intStack[stackPointer++] = 5;
			ipc = 0;
			break;

		case 43:
			intStack[sp++] = 16;
			intStack[sp++] = 0;
			stackPointer = sp;
			ipc = 0;
			break;

		case 44:
			// Order matters: 10 then 3 leaves 7.
			intStack[(sp - 2)] = (intStack[(sp - 2)] - intStack[(sp - 1)]);
			stackPointer = sp - 1;
			ipc = 0;
			break;

		case 45:
			intStack[stackPointer++] = 41;
			ipc = 0;
			break;

		case 46:
			intStack[sp++] = 2;
			intStack[sp++] = 2;
			stackPointer = sp;
			ipc = 0;
			break;

		case 47:
			// The pointer drops to the lower operand's slot, so the remainder sits at the new
			// pointer and that slot's object is cleared.
			intStack[(sp - 2)] = (intStack[(sp - 2)] % intStack[(sp - 1)]);
			objectStack[(stackPointer = sp - 2)] = null;
			ipc = 0;
			break;

		case 48:
			intStack[stackPointer++] = 65;
			ipc = 0;
			break;

		case 49:
			// Net effect is one push of 2 % 2, which is 0.
			intStack[sp] = 2;
			intStack[(sp + 1)] = 2;
			stackPointer = (sp + 2);
			intStack[sp] = (intStack[sp] % intStack[(sp + 1)]);
			stackPointer = (sp + 1);
			ipc = 0;
			break;

		case 50:
			// Peeks at the top without popping.
			result = intStack[stackPointer - 1];
			ipc = 0;
			break;

		case 51:
			intStack[stackPointer++] = 73;
			ipc = 0;
			break;

		case 52:
			// 3 and 4 become 7, 7, 128, two slots deeper than on entry.
			intStack[(sp - 2)] = (intStack[(sp - 2)] + intStack[(sp - 1)]);
			intStack[(sp - 1)] = intStack[(sp - 2)];
			intStack[sp] = 128;
			stackPointer = (sp + 1);
			ipc = 0;
			break;

		case 53:
			intStack[stackPointer++] = 87;
			ipc = 0;
			break;

		case 54: {
			// pops two objects and compares them by reference
			Object first = objectStack[(stackPointer = sp - 2)];
			objectStack[(sp - 2)] = null;
			Object second = objectStack[(sp - 1)];
			objectStack[(sp - 1)] = null;
			// Compares identity only; two equal but distinct objects give 0.
			result = (first == second ? 1 : 0);
			ipc = 0;
			break;
		}

		case 55: {
			// moves the top object into slot 5 and replaces it with slot 4
			stackPointer = --sp;
			Object popped = objectStack[sp];
			objectStack[sp] = null;
			objectStack[5] = popped;
			// Restoring sp plus one leaves the depth unchanged.
			objectStack[sp] = objectStack[4];
			stackPointer = (sp + 1);
			ipc = 0;
			break;
		}

		case 56:
			intStack[stackPointer++] = 43;
			ipc = 0;
			break;

		case 57:
			intStack[stackPointer++] = 63;
			ipc = 0;
			break;

		case 58:
			// Same in-place add as opcode 10 with 101; opcode 59 uses 117.
			intStack[sp] = 101;
			stackPointer = (sp + 1);
			intStack[(sp - 1)] = (intStack[(sp - 1)] + intStack[sp]);
			stackPointer = sp;
			ipc = 0;
			break;

		case 59:
			intStack[sp] = 117;
			stackPointer = (sp + 1);
			intStack[(sp - 1)] = (intStack[(sp - 1)] + intStack[sp]);
			stackPointer = sp;
			ipc = 0;
			break;

		case 60:
			intStack[stackPointer++] = 46;
			ipc = 0;
			break;

		case 61:
			intStack[stackPointer++] = 33;
			ipc = 0;
			break;

		case 62:
			intStack[stackPointer++] = 28;
			ipc = 0;
			break;

		default:
			// Unknown opcodes change no state; opcode 0 also lands here and returns 0, the same
			// value a handled opcode returns.
			ipc = opcodeReturn;
		}
		
		return ipc;
	}
}
