/*
 * Runs one integer opcode per call against a set of fixed six-slot stacks that all share a single
 * pointer, stackTop. An int and an object pushed at the same depth therefore sit in parallel
 * slots. Object slots 4 and 5 hold the constructor arguments and act as registers, which some
 * opcodes copy onto the stack or overwrite. Callers set operand or input before an opcode that
 * reads them, and read flag or lastPopped afterwards. execute never touches the long, float or
 * double stacks or the scratch and aux fields.
 */
package io.weldaria.softpos.kernelsdk;

/**
 * Small stack machine. {@link #execute(int)} runs one opcode against the int and object
 * stacks and returns 0, or returns the opcode itself when it is not handled.
 */
public class values {
		public double scratchDouble;
		public long scratchLong;
		public double pendingDouble;
		public Object lastPopped;
		public float scratchFloat;
		public float auxFloat;
		public int operand;
		public int flag;
		public long auxLong;
		public Object input;
		/**
		 * Each stack holds six entries. Going past that throws ArrayIndexOutOfBoundsException, and
		 * object depths 4 and 5 overlap the register slots.
		 */
		private final int[] intStack = new int[6];
		private final long[] longStack = new long[6];
		private final float[] floatStack = new float[6];
		private final double[] doubleStack = new double[6];
		private final Object[] objectStack = new Object[6];
		/**
		 * Index of the next free slot, used by every stack at once.
		 */
		private int stackTop;
		/**
		 * Second read cursor, advanced by opcodes 2 and 15, independent of stackTop.
		 */
		private int pc;

		public int execute(int op) {
			switch (op) {
				default: return op;
				case 1: {
					// Drops operand entries and aims pc at the new top. For example, stackTop 5
					// with operand 2 leaves stackTop 3 and pc 3.
					this.stackTop -= operand;
					pc = stackTop;
					return 0;
				}
				case 2: {
					// Reads the slot at pc and advances pc, then nulls that slot so the stack
					// keeps no reference to the value.
					lastPopped = objectStack[pc++];
					objectStack[pc-1] = null;
					return 0;
				}
				case 3: {
					objectStack[stackTop++] = input;
					return 0;
				}
				case 4: {
					objectStack[stackTop++] = objectStack[4];
					return 0;
				}
				case 5: {
					intStack[stackTop++] = 2;
					return 0;
				}
				case 6: {
					// Pushes 2 and pops it straight back as the divisor, so the top int becomes
					// its parity (7 becomes 1). The following line then drops that entry, clearing
					// its object slot as well.
					intStack[stackTop++] = 2;
					stackTop--;
					intStack[stackTop-1] %= intStack[stackTop];
					objectStack[--stackTop] = null;
					return 0;
				}
				case 7: {
					// Peeks at the top object and clears its slot but leaves stackTop unchanged,
					// so the depth does not shrink.
					lastPopped = objectStack[stackTop-1];
					objectStack[stackTop-1] = null;
					return 0;
				}
				case 8: {
					return 0;
				}
				case 9: {
					intStack[stackTop++] = operand;
					return 0;
				}
				case 10: {
					intStack[stackTop++] = 89;
					return 0;
				}
				case 11: {
					stackTop--;
					intStack[stackTop-1] += intStack[stackTop];
					return 0;
				}
				case 12: {
					// Duplicates the top int.
					intStack[stackTop] = intStack[stackTop-1];
					stackTop++;
					return 0;
				}
				case 13: {
					intStack[stackTop++] = 128;
					return 0;
				}
				case 14: {
					stackTop--;
					intStack[stackTop-1] %= intStack[stackTop];
					return 0;
				}
				case 15: {
					flag = intStack[pc++];
					return 0;
				}
				case 16: {
					intStack[stackTop++] = 2;
					stackTop--;
					intStack[stackTop-1] %= intStack[stackTop];
					return 0;
				}
				case 17: {
					// Pops and sets flag to 1 only when the value was zero, a logical not. Opcode
					// 22 is the inverse.
					flag = (intStack[--stackTop] != 0 ? 0 : 1);
					return 0;
				}
				case 18: {
					objectStack[stackTop++] = null;
					return 0;
				}
				case 19: {
					objectStack[--stackTop] = null;
					return 0;
				}
				case 20: {
					// Adds 35 to the top and duplicates the result, so 10 becomes 45, 45.
					intStack[stackTop++] = 35;
					stackTop--;
					intStack[stackTop-1] += intStack[stackTop];
					intStack[stackTop] = intStack[stackTop-1];
					stackTop++;
					return 0;
				}
				case 21: {
					intStack[stackTop++] = 128;
					stackTop--;
					intStack[stackTop-1] %= intStack[stackTop];
					return 0;
				}
				case 22: {
					flag = (intStack[--stackTop] == 0 ? 0 : 1);
					return 0;
				}
				case 23: {
					objectStack[stackTop++] = null;
					Object top = objectStack[stackTop-1];
					objectStack[stackTop-1] = null;
					intStack[stackTop-1] = ((int[])top).length;
					stackTop--;
					objectStack[stackTop] = null;
					return 0;
				}
				case 24: {
					flag = intStack[--stackTop];
					return 0;
				}
				case 25: {
					intStack[stackTop++] = 4;
					return 0;
				}
				case 26: {
					intStack[stackTop++] = 20;
					return 0;
				}
				case 27: {
					intStack[stackTop++] = 84;
					return 0;
				}
				case 28: {
					intStack[stackTop++] = 29;
					return 0;
				}
				case 29: {
					// Clears every live object slot, then leaves input as the only entry at depth
					// 0.
					for (int i = stackTop - 1; i >= 0; i--) {
						objectStack[i] = null;
					}
					stackTop = 1;
					objectStack[0] = input;
					return 0;
				}
				case 30: {
					// Pushes 2 twice and folds them with %, so the net effect is pushing 2 % 2 =
					// 0.
					intStack[stackTop++] = 2;
					stackTop++;
					intStack[stackTop-1] = 2;
					stackTop--;
					intStack[stackTop-1] %= intStack[stackTop];
					return 0;
				}
				case 31: {
					intStack[stackTop++] = 115;
					return 0;
				}
				case 32: {
					stackTop--;
					// Adds the top two ints, duplicates the sum and pushes 128. For example, 100,
					// 30 becomes 130, 130, 128, ready for a % such as opcode 14.
					intStack[stackTop-1] += intStack[stackTop];
					// The left index stackTop++ is evaluated first, so stackTop-2 on the right is
					// the sum just stored.
					intStack[stackTop++] = intStack[stackTop-2];
					intStack[stackTop++] = 128;
					return 0;
				}
				case 33: {
					intStack[stackTop++] = 105;
					stackTop--;
					intStack[stackTop-1] += intStack[stackTop];
					return 0;
				}
				case 34: {
					intStack[stackTop] = intStack[stackTop-1];
					stackTop++;
					intStack[stackTop++] = 128;
					return 0;
				}
				case 35: {
					intStack[stackTop++] = 59;
					stackTop--;
					intStack[stackTop-1] += intStack[stackTop];
					return 0;
				}
				case 36: {
					intStack[stackTop++] = 53;
					return 0;
				}
				case 37: {
					intStack[stackTop++] = 82;
					return 0;
				}
				case 38: {
					intStack[stackTop++] = 98;
					return 0;
				}
				case 39: {
					intStack[stackTop++] = 41;
					return 0;
				}
				case 40: {
					intStack[stackTop++] = 99;
					stackTop--;
					intStack[stackTop-1] += intStack[stackTop];
					return 0;
				}
				case 41: {
					intStack[stackTop++] = 31;
					return 0;
				}
				case 42: {
					stackTop--;
					// After multiplying, pushes register 4 in the object slot at that depth. The
					// int slot there keeps whatever it held before.
					intStack[stackTop-1] *= intStack[stackTop];
					objectStack[stackTop] = objectStack[4];
					stackTop++;
					return 0;
				}
				case 43: {
					flag = intStack[stackTop-1];
					return 0;
				}
				case 44: {
					intStack[stackTop++] = 39;
					return 0;
				}
				case 45: {
					intStack[stackTop++] = 11;
					return 0;
				}
				case 46: {
					stackTop--;
					intStack[stackTop-1] += intStack[stackTop];
					objectStack[stackTop] = objectStack[4];
					stackTop++;
					return 0;
				}
				case 47: {
					stackTop--;
					// Subtracts the top from the value below it, then pushes 52.
					intStack[stackTop-1] -= intStack[stackTop];
					intStack[stackTop++] = 52;
					return 0;
				}
				case 48: {
					stackTop--;
					intStack[stackTop-1] *= intStack[stackTop];
					return 0;
				}
				case 49: {
					stackTop--;
					// Arithmetic shift, so the sign is preserved. Java uses only the low five bits
					// of the count.
					intStack[stackTop-1] >>= intStack[stackTop];
					return 0;
				}
				case 50: {
					intStack[stackTop++] = 0;
					return 0;
				}
				case 51: {
					intStack[stackTop++] = 1;
					return 0;
				}
				case 52: {
					stackTop -= 2;
					Object first = objectStack[stackTop];
					objectStack[stackTop] = null;
					Object second = objectStack[stackTop+1];
					objectStack[stackTop+1] = null;
					// Compares by reference with !=, not equals(), so two distinct but equal
					// objects give flag 0.
					flag = (first != second ? 0 : 1);
					return 0;
				}
				case 53: {
					objectStack[stackTop++] = objectStack[5];
					return 0;
				}
				case 54: {
					// Moves the top object into register 5 and puts register 4 in its place. The
					// net depth is unchanged.
					stackTop--;
					Object value = objectStack[stackTop];
					objectStack[stackTop] = null;
					objectStack[5] = value;
					objectStack[++stackTop-1] = objectStack[4];
					return 0;
				}
				case 55: {
					stackTop--;
					intStack[stackTop-1] %= intStack[stackTop];
					objectStack[--stackTop] = null;
					return 0;
				}
				case 56: {
					intStack[stackTop++] = 113;
					stackTop--;
					intStack[stackTop-1] += intStack[stackTop];
					return 0;
				}
				case 57: {
					intStack[stackTop++] = 82;
					intStack[stackTop++] = 0;
					stackTop--;
					intStack[stackTop-1] /= intStack[stackTop];
					return 0;
				}
				case 58: {
					intStack[stackTop++] = 49;
					return 0;
				}
				case 59: {
					intStack[stackTop++] = 23;
					return 0;
				}
				case 60: {
					// Duplicates the top and reduces the copy modulo 128, so 300 becomes 300, 44.
					// Java % keeps the dividend's sign, so -5 stays -5.
					intStack[stackTop] = intStack[stackTop-1];
					stackTop++;
					intStack[stackTop++] = 128;
					stackTop--;
					intStack[stackTop-1] %= intStack[stackTop];
					return 0;
				}
				case 61: {
					intStack[stackTop++] = 66;
					return 0;
				}
				case 62: {
					intStack[stackTop++] = 99;
					return 0;
				}
			}
		}

		public values(Object one, Object two) {
			// Registers live in object slots 4 and 5. pc starts at -1 until opcode 1 sets it.
			objectStack[4] = one;
			objectStack[5] = two;
			stackTop = 0;
			pc = -1;
		}

		public values(Object one) {
			// Register 5 stays null until opcode 54 stores into it.
			objectStack[4] = one;
			stackTop = 0;
			pc = -1;
		}
}
