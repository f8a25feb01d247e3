/*
 * Runs one operation per call to execute, chosen by an integer handler address, on five-slot typed
 * stacks. All the stacks share one stack pointer sp, so a pushed int and a pushed object sit at
 * the same depth in different arrays. Callers set argCount and input before running addresses, and
 * results come out through flag, objectReg and longReg. Slot 4 of the object stack also works as a
 * saved-object register: the one-argument constructor or address 55 fills it, and addresses 2, 56
 * and 57 push it. A second cursor, pc, reads argument slots once address 4 has fixed where they
 * start.
 */
package io.weldaria.softpos.kernelsdk;

/**
 * Small stack machine: each handler address runs one operation on the typed stacks.
 */
public class KernelCrashReportingcreateSentry83 {
	public int argCount;
	public Object input;
	public int flag;
	public Object objectReg;
	public long longReg;
	public double spareDouble;
	public float spareFloat;
	public float spareFloatReg;
	public long spareLong;
	public double spareDoubleReg;
	/**
	 * Top-of-stack index for all five arrays; a push past slot 4 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int sp;
	/**
	 * Argument read cursor; it starts at -1, so addresses 5, 14 and 19 throw until address 4 sets
	 * it.
	 */
	private int pc;
	private final int[] intStack = new int[5];
	private final long[] longStack = new long[5];
	private final float[] floatStack = new float[5];
	private final double[] doubleStack = new double[5];
	private final Object[] objectStack = new Object[5];

	/**
	 * Runs the operation for the given handler address.
	 * Returns 0 when the address was handled, otherwise the address itself.
	 */
	public int execute(int handlerAddress) {
		switch (handlerAddress) {
			case 1:
				objectStack[sp++] = input;
				break;
			case 2:
				objectStack[sp++] = objectStack[4];
				break;
			case 3: {
				// swap the two topmost objects
				Object top = objectStack[sp - 1];
				objectStack[sp - 1] = objectStack[sp - 2];
				objectStack[sp - 2] = top;
				break;
			}
			case 4:
				// Drops argCount entries and points pc at the first of them; for example, sp 3
				// with argCount 2 gives sp = pc = 1, so later reads at pc walk the dropped entries
				// in push order.
				pc = sp -= argCount;
				break;
			case 5:
				objectReg = objectStack[pc];
				// Clears the slot after copying so the stack no longer holds the reference.
				objectStack[pc++] = null;
				break;
			case 6:
				intStack[sp++] = argCount;
				break;
			case 7:
				flag = intStack[--sp];
				break;
			case 8: {
				// load element of int array at index
				sp--;
				Object array = objectStack[sp - 1];
				objectStack[sp - 1] = null;
				// The index comes off the int top and the array from the object slot below, and
				// the element replaces that slot's int; with sp 2, the element lands in int slot 0
				// and sp ends at 1.
				intStack[sp - 1] = ((int[]) array)[intStack[sp]];
				break;
			}
			case 9:
				objectStack[sp++] = null;
				break;
			case 10:
				intStack[sp++] = 127;
				break;
			case 11:
				intStack[sp++] = 16;
				break;
			case 12:
				sp--;
				intStack[sp - 1] = intStack[sp - 1] >> intStack[sp];
				break;
			case 13:
				intStack[sp - 2] = intStack[sp - 2] + intStack[sp - 1];
				objectStack[sp - 1] = null;
				break;
			case 14:
				flag = intStack[pc++];
				break;
			case 15:
				objectStack[sp++] = null;
				intStack[sp++] = 127;
				break;
			case 16:
				intStack[sp++] = 0;
				intStack[sp++] = 0;
				break;
			case 17:
				intStack[sp - 2] = intStack[sp - 2] - intStack[sp - 1];
				objectStack[sp - 1] = null;
				break;
			case 18:
				objectReg = objectStack[sp - 1];
				objectStack[sp - 1] = null;
				break;
			case 19:
				longReg = longStack[pc++];
				break;
			case 20:
				longStack[sp++] = 0L;
				break;
			case 21:
				intStack[sp++] = 2;
				break;
			case 22:
				sp--;
				intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
				sp--;
				objectStack[sp] = null;
				break;
			case 23:
				break;
			case 24:
				// Writes the constant just above the top without pushing it, then adds it to the
				// top, so sp is unchanged; for example, a top of 5 becomes 118.
				intStack[sp] = 113;
				intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
				break;
			case 25:
				intStack[sp] = intStack[sp - 1];
				sp++;
				intStack[sp++] = 128;
				break;
			case 26:
				sp--;
				intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
				break;
			case 27:
				// flag is 1 when the popped int is zero, the reverse of address 33.
				flag = intStack[--sp] == 0 ? 1 : 0;
				break;
			case 28: {
				objectStack[sp++] = null;
				Object array = objectStack[sp - 1];
				objectStack[sp - 1] = null;
				intStack[sp - 1] = ((int[]) array).length;
				sp--;
				objectStack[sp] = null;
				break;
			}
			case 29:
				intStack[sp++] = 41;
				break;
			case 30:
				sp--;
				intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
				break;
			case 31:
				intStack[sp] = intStack[sp - 1];
				sp++;
				break;
			case 32:
				intStack[sp++] = 128;
				break;
			case 33:
				flag = intStack[--sp] == 0 ? 0 : 1;
				break;
			case 34:
				intStack[sp] = 2;
				intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
				break;
			case 35:
				objectStack[--sp] = null;
				break;
			case 36:
				intStack[sp++] = 63;
				break;
			case 37:
				intStack[sp - 2] = intStack[sp - 2] + intStack[sp - 1];
				// Leaves the sum in both top slots, so sp stays the same and the result is
				// duplicated.
				intStack[sp - 1] = intStack[sp - 2];
				break;
			case 38:
				intStack[sp++] = 33;
				break;
			case 39:
				intStack[sp] = 0;
				intStack[sp - 1] = intStack[sp - 1] / intStack[sp];
				sp--;
				objectStack[sp] = null;
				break;
			case 40:
				intStack[sp++] = 0;
				break;
			case 41:
				intStack[sp++] = 1;
				break;
			case 42:
				// reset the object stack to just the input
				for (int i = sp - 1; i >= 0; i--) {
					objectStack[i] = null;
				}
				sp = 1;
				objectStack[0] = input;
				break;
			case 43:
				intStack[sp++] = 2;
				intStack[sp++] = 2;
				sp--;
				intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
				break;
			case 44:
				intStack[sp++] = 97;
				break;
			case 45:
				intStack[sp++] = 109;
				break;
			case 46:
				intStack[sp] = 128;
				intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
				break;
			case 47:
				intStack[sp] = 109;
				intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
				break;
			case 48:
				// Duplicates the top and replaces the copy with its remainder by 128, so 300
				// leaves 300 then 44 and sp rises by one.
				intStack[sp] = intStack[sp - 1];
				sp++;
				intStack[sp] = 128;
				intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
				break;
			case 49:
				intStack[sp] = 93;
				intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
				break;
			case 50: {
				Object array = objectStack[sp - 1];
				objectStack[sp - 1] = null;
				intStack[sp - 1] = ((int[]) array).length;
				break;
			}
			case 51:
				intStack[sp++] = 20;
				break;
			case 52:
				intStack[sp++] = 67;
				break;
			case 53:
				intStack[sp++] = 3;
				break;
			case 54:
				objectStack[sp] = objectStack[sp - 1];
				sp++;
				break;
			case 55: {
				sp--;
				Object value = objectStack[sp];
				objectStack[sp] = null;
				objectStack[4] = value;
				break;
			}
			case 56: {
				// store object into Object[] at index, then push the saved object
				sp -= 3;
				Object array = objectStack[sp];
				objectStack[sp] = null;
				Object[] target = (Object[]) array;
				int index = intStack[sp + 1];
				Object value = objectStack[sp + 2];
				objectStack[sp + 2] = null;
				target[index] = value;
				// The saved object from slot 4 takes the array's place, so sp falls by two
				// overall.
				objectStack[sp] = objectStack[4];
				sp++;
				break;
			}
			case 57: {
				sp -= 3;
				Object array = objectStack[sp];
				objectStack[sp] = null;
				Object[] target = (Object[]) array;
				int index = intStack[sp + 1];
				Object value = objectStack[sp + 2];
				objectStack[sp + 2] = null;
				target[index] = value;
				objectStack[sp] = objectStack[4];
				sp++;
				// Same store as address 56, then pushes int 2.
				intStack[sp++] = 2;
				break;
			}
			case 58:
				intStack[sp++] = 77;
				break;
			case 59:
				intStack[sp] = 73;
				intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
				// Adds 73 to the top, then duplicates the sum, so sp rises by one.
				intStack[sp] = intStack[sp - 1];
				sp++;
				break;
			default:
				// Unhandled addresses return themselves; address 0 also falls through to here and
				// returns 0 even though nothing ran.
				return handlerAddress;
		}
		
		return 0;
	}
	
	public KernelCrashReportingcreateSentry83() {
		super();
		this.sp = 0;
		this.pc = -1;
	}
	
	public KernelCrashReportingcreateSentry83(Object input) {
		super();
		// Preloads the saved-object slot that addresses 2, 56 and 57 push; the no-argument
		// constructor leaves that slot null.
		objectStack[4] = input;
		this.sp = 0;
		this.pc = -1;
	}
}
