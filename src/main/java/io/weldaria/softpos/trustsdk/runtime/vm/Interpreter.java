/*
 * Executes one opcode per call to execute(int) against a register-and-stack machine whose inputs
 * and outputs are the public fields. A caller writes intOperand, longOperand, floatOperand,
 * doubleOperand or argument before the opcode that reads it, and reads result, branchFlag,
 * longResult or floatResult afterwards. The constructors seed object register 8 and, with two
 * arguments, register 9, and leave sp at 0. execute keeps no program counter and branchFlag is
 * only written here, never read, so sequencing and any decision on branchFlag happen in the
 * caller. Opcode 2 has to run before any frame-reading opcode, because ip starts at -1.
 */
package io.weldaria.softpos.trustsdk.runtime.vm;

/**
 * Stack-based interpreter. Each opcode passed to {@link #execute(int)} works on typed operand
 * stacks that share one stack pointer; slots 8 to 11 of the object and int stacks double as
 * local registers.
 */
 public class Interpreter {

	 /**
	  * All five arrays have twelve slots indexed by the same sp, so a push of any type claims one
	  * index for every stack. The value sits only in the array of its type, and the other arrays
	  * keep whatever that index held before. Slots 8 to 11 are also the registers, so the operand
	  * area that leaves them untouched is slots 0 to 7. A push at sp 12 throws
	  * ArrayIndexOutOfBoundsException.
	  */
	 private final int[] intStack = new int[12];
	 private final long[] longStack = new long[12];
	 private final float[] floatStack = new float[12];
	 private final double[] doubleStack = new double[12];
	 private final Object[] objectStack = new Object[12];

	 /**
	  * Index of the next free slot, shared by every typed stack: a pop is --sp and a push is sp++.
	  * Opcodes that pop one type and push another reuse the same index; for example opcode 60
	  * turns the array at slot sp-1 into its length in the int slot at sp-1.
	  */
	 private int sp;

	 // Read pointer used by the "pop from frame" opcodes (3, 12, 159, 195)
	 private int ip;

	 /**
	  * Set by opcodes 12, 14, 18, 26, 53, 284, 439, 445 and 447 and never read inside this class.
	  * The tests differ in polarity: 18 gives 1 for a nonzero int, 447 gives 1 for unequal ints,
	  * and 445 gives 1 for identical objects.
	  */
	 public int branchFlag;

	 /**
	  * Written by opcode 195, which copies the long at ip and advances ip.
	  */
	 public long longResult;

	 /**
	  * Written by opcode 47, which peeks the float on top without changing sp, and by opcode 159,
	  * which reads the float at ip and advances ip.
	  */
	 public float floatResult;

	 public double doubleValue;

	 /**
	  * Written by opcode 8, which takes the top object and nulls its slot without lowering sp, and
	  * by opcode 3, which reads at ip instead.
	  */
	 public Object result;

	 /**
	  * Pushed as a long by opcode 162, which reads whatever the field holds at the moment of the
	  * call, so set it first.
	  */
	 public long longOperand;

	 /**
	  * Pushed onto the float stack by opcode 46.
	  */
	 public float floatOperand;

	 /**
	  * Pushed onto the double stack by opcode 191.
	  */
	 public double doubleOperand;

	 /**
	  * Pushed by opcode 4, and becomes the single remaining object after opcode 29's reset.
	  */
	 public Object argument;

	 /**
	  * Pushed by opcode 9, and used by opcode 2 as the number of slots to drop before frame
	  * reading.
	  */
	 public int intOperand;

	 /**
	  * Returns 0 when the code has a case, or the code itself when it has none, so a nonzero
	  * return marks an unhandled opcode; execute(0) also returns 0 through the default. Binary int
	  * opcodes use the idiom intStack[sp - 2] op= intStack[--sp]. Java fixes the target index with
	  * the old sp before --sp runs, so with sp 5, slot 3 becomes slot3 op slot4 and sp ends at 4.
	  */
	 public int execute(int code) {
		switch (code)            {
		case 1:
			// Pushes object register 8, the first constructor argument, and leaves the register
			// holding it as well.
			objectStack[sp++] = objectStack[8];
			return 0;
		case 2:
			// Drops intOperand slots and points ip at the new top. The frame-reading opcodes 3,
			// 12, 159 and 195 then walk upward through the dropped values in push order. With sp 6
			// and intOperand 2, sp and ip both become 4, and the reads take slots 4 and 5. The
			// dropped slots are not cleared, which is what lets those reads still find them.
			ip = (sp -= intOperand);
			return 0;
		case 3:
			// Reads the object at ip and advances ip. The next line uses ip - 1 to null the slot
			// just read, so the stack stops holding the reference it handed to result.
			result = objectStack[ip++];
			objectStack[ip - 1] = null;
			return 0;
		case 4:
			objectStack[sp++] = argument;
			return 0;
		case 5:
			// Pushes 2 twice and takes the remainder, so the net effect is a single pushed 0 (2 %
			// 2), with sp one higher.
			intStack[sp++] = 2;
			intStack[++sp - 1] = 2;
			intStack[sp - 2] %= intStack[--sp];
			return 0;
		case 6:
			// Pops one slot whatever type it held, nulling the object entry there so no reference
			// lingers below the free area.
			objectStack[--sp] = null;
			return 0;
		case 7:
			// No-op that still returns 0 like every handled opcode, so callers cannot tell it from
			// real work by the return value.
			return 0;
		case 8:
			// A peek rather than a pop: the top object moves to result and its slot is nulled, but
			// sp stays, so the slot still counts as occupied.
			result = objectStack[sp - 1];
			objectStack[sp - 1] = null;
			return 0;
		case 9:
			intStack[sp++] = intOperand;
			return 0;
		case 10:
			// Adds 77 to the top int and duplicates the sum: with top 10, the two top slots both
			// hold 87 and sp rises by one. The dup idiom intStack[++sp - 1] = intStack[sp - 2]
			// raises sp first, so the source index sp - 2 refers to the old top.
			intStack[sp++] = 77;
			intStack[sp - 2] += intStack[--sp];
			intStack[++sp - 1] = intStack[sp - 2];
			return 0;
		case 11:
			intStack[sp++] = 128;
			// The remainder by 128 follows Java's sign rule, so a negative top stays negative: -5
			// gives -5, and 300 gives 44.
			intStack[sp - 2] %= intStack[--sp];
			return 0;
		case 12:
			// Reads the int at ip into branchFlag and advances ip. It needs opcode 2 to have set
			// ip, since ip starts at -1.
			branchFlag = intStack[ip++];
			return 0;
		case 13:
			intStack[sp++] = 2;
			// Replaces the top with its remainder by 2, giving 0 for even values, 1 for positive
			// odd values and -1 for negative odd values.
			intStack[sp - 2] %= intStack[--sp];
			return 0;
		case 14:
			// Pops the int and sets branchFlag to 1 only when it was zero; opcode 18 is the
			// inverse.
			branchFlag = intStack[--sp] != 0 ? 0 : 1;
			return 0;
		case 15:
			intStack[sp++] = 39;
			return 0;
		case 16:
			// Adds the top two ints, duplicates the sum and pushes 128. This leaves the divisor
			// ready for opcode 17, which replaces the copy with its remainder.
			intStack[sp - 2] += intStack[--sp];
			intStack[++sp - 1] = intStack[sp - 2];
			intStack[sp++] = 128;
			return 0;
		case 17:
			// Bare remainder of the second int by the top; a zero top throws ArithmeticException.
			intStack[sp - 2] %= intStack[--sp];
			return 0;
		case 18:
			branchFlag = intStack[--sp] == 0 ? 0 : 1;
			return 0;
		case 19:
			intStack[sp++] = 2;
			return 0;
		case 20:
			// After the remainder, the next line decrements sp onto the slot that just received
			// it, so the remainder ends above sp and is dropped. With sp 4, slot 2 gets slot2 %
			// slot3 and sp falls to 2.
			intStack[sp - 2] %= intStack[--sp];
			objectStack[--sp] = null;
			return 0;
		case 21:
			intStack[sp++] = 3;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 22:
			// Duplicates the top int into the next slot.
			intStack[++sp - 1] = intStack[sp - 2];
			return 0;
		case 23:
			intStack[sp++] = 128;
			return 0;
		case 24:
			intStack[sp++] = 75;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 25:
			// Pushes a null object; the int and float slots at that index keep stale values.
			objectStack[sp++] = null;
			return 0;
		case 26:
			// Pops the int into branchFlag unchanged, unlike opcode 53, which only peeks.
			branchFlag = intStack[--sp];
			return 0;
		case 27:
			intStack[sp++] = 1;
			return 0;
		case 28:
			intStack[sp++] = 0;
			return 0;
		case 29:
			// Nulls every occupied object slot from sp - 1 down to 0, then restarts the stack with
			// argument as its only entry at slot 0 and sp at 1. The other typed arrays keep their
			// old values.
			for (int c = sp - 1; c >= 0; c--)
				objectStack[c] = null;
			sp = 1;
			objectStack[0] = argument;
			return 0;
		case 30:
			intStack[sp++] = 73;
			intStack[sp - 2] += intStack[--sp];
			intStack[++sp - 1] = intStack[sp - 2];
			return 0;
		case 31:
			intStack[sp++] = 125;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 32:
			// Keeps the original int and pushes its remainder by 128 above it: from top 300, the
			// two top slots become 300 and 44.
			intStack[++sp - 1] = intStack[sp - 2];
			intStack[sp++] = 128;
			intStack[sp - 2] %= intStack[--sp];
			return 0;
		case 33:
			intStack[sp++] = 39;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 34:
			intStack[++sp - 1] = intStack[sp - 2];
			intStack[sp++] = 128;
			return 0;
		case 35:
			intStack[sp++] = 47;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 36:
			intStack[sp++] = 50;
			return 0;
		case 37:
			intStack[sp++] = 0;
			// Pushing 0 and dividing by it raises ArithmeticException, so this opcode never
			// completes normally; opcodes 58, 112, 118 and 138 do the same.
			intStack[sp - 2] /= intStack[--sp];
			return 0;
		case 38:
			intStack[sp++] = 2;
			intStack[sp++] = 2;
			return 0;
		case 39:
			intStack[sp++] = 57;
			return 0;
		case 40:
			intStack[sp++] = 89;
			intStack[sp - 2] += intStack[--sp];
			intStack[++sp - 1] = intStack[sp - 2];
			return 0;
		case 41:
			intStack[sp++] = 15;
			return 0;
		case 42:
			intStack[sp++] = 51;
			return 0;
		case 43:
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 44:
			intStack[sp++] = 25;
			return 0;
		case 45:
			// Adds the top two ints and then duplicates the sum, leaving one slot more than a
			// plain add.
			intStack[sp - 2] += intStack[--sp];
			intStack[++sp - 1] = intStack[sp - 2];
			return 0;
		case 46:
			// Pushes the caller-set floatOperand.
			floatStack[sp++] = floatOperand;
			return 0;
		case 47:
			// Copies the top float into floatResult without popping it.
			floatResult = floatStack[sp - 1];
			return 0;
		case 48:
			intStack[sp++] = 91;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 49:
			intStack[sp++] = 83;
			intStack[sp - 2] += intStack[--sp];
			intStack[++sp - 1] = intStack[sp - 2];
			return 0;
		case 50: {
			// Casts the top object to int[] and writes its length into the int slot at the same
			// index. The final line then pops that slot, so both the array and the length leave
			// the stack. A non-int[] object throws ClassCastException, and null throws
			// NullPointerException.
			Object array = objectStack[sp - 1];
			objectStack[sp - 1] = null;
			intStack[sp - 1] = ((int[]) array).length;
			objectStack[--sp] = null;
			return 0;
		}
		case 51:
			intStack[sp++] = 23;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 52:
			intStack[sp++] = 2;
			intStack[sp - 2] %= intStack[--sp];
			objectStack[--sp] = null;
			return 0;
		case 53:
			// Copies the top int into branchFlag without popping, so the tested value stays for a
			// later opcode.
			branchFlag = intStack[sp - 1];
			return 0;
		case 54:
			intStack[sp++] = 67;
			return 0;
		case 55:
			intStack[sp++] = 7;
			return 0;
		case 56:
			intStack[sp++] = 67;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 57:
			intStack[sp++] = 17;
			return 0;
		case 58:
			intStack[sp++] = 83;
			intStack[sp++] = 0;
			intStack[sp - 2] /= intStack[--sp];
			return 0;
		case 59:
			intStack[sp++] = 65;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 60: {
			// Replaces the int[] on top with its length in place, nulling the object slot so the
			// stack drops the array reference; sp is unchanged.
			Object array = objectStack[sp - 1];
			objectStack[sp - 1] = null;
			intStack[sp - 1] = ((int[]) array).length;
			return 0;
		}
		case 61:
			intStack[sp++] = 64;
			return 0;
		case 62:
			intStack[sp++] = 26;
			return 0;
		case 63:
			intStack[sp++] = 97;
			return 0;
		case 64: {
			// The pushed null is what the next lines take the length of, so this opcode always
			// throws NullPointerException; opcode 115 is built the same way.
			objectStack[sp++] = null;
			Object array = objectStack[sp - 1];
			objectStack[sp - 1] = null;
			intStack[sp - 1] = ((int[]) array).length;
			return 0;
		}
		case 65:
			intStack[sp++] = 59;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 66:
			intStack[sp++] = 125;
			return 0;
		case 67:
			intStack[sp++] = 111;
			return 0;
		case 68:
			intStack[sp++] = 1;
			return 0;
		case 69:
			intStack[sp++] = 89;
			return 0;
		case 70:
			intStack[sp++] = 9;
			return 0;
		case 71:
			intStack[sp++] = 0;
			return 0;
		case 72:
			// Divides the second int by the top, then the object pop lands on the quotient's slot,
			// so the quotient is dropped. A zero divisor throws ArithmeticException first.
			intStack[sp - 2] /= intStack[--sp];
			objectStack[--sp] = null;
			return 0;
		case 73:
			intStack[sp++] = 119;
			return 0;
		case 74:
			intStack[sp++] = 29;
			return 0;
		case 75:
			intStack[sp++] = 28;
			return 0;
		case 76:
			intStack[sp++] = 23;
			return 0;
		case 77:
			intStack[sp++] = 45;
			return 0;
		case 78:
			intStack[sp++] = 14;
			return 0;
		case 79:
			intStack[sp++] = 21;
			intStack[sp - 2] += intStack[--sp];
			intStack[++sp - 1] = intStack[sp - 2];
			return 0;
		case 80:
			intStack[sp++] = 4;
			return 0;
		case 81:
			intStack[sp++] = 49;
			return 0;
		case 82:
			intStack[sp++] = 31;
			return 0;
		case 83:
			intStack[sp++] = 6;
			return 0;
		case 84:
			intStack[sp++] = 20;
			return 0;
		case 85:
			intStack[sp++] = 69;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 86:
			intStack[sp++] = 73;
			intStack[sp++] = 0;
			return 0;
		case 87:
			intStack[sp++] = 30;
			return 0;
		case 88:
			intStack[sp++] = 36;
			return 0;
		case 89:
			intStack[sp++] = 83;
			return 0;
		case 90:
			intStack[sp++] = 61;
			return 0;
		case 91:
			intStack[sp++] = 23;
			intStack[sp - 2] += intStack[--sp];
			intStack[++sp - 1] = intStack[sp - 2];
			return 0;
		case 92:
			intStack[sp++] = 51;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 93:
			intStack[sp++] = 79;
			intStack[sp - 2] += intStack[--sp];
			intStack[++sp - 1] = intStack[sp - 2];
			return 0;
		case 94:
			intStack[sp++] = 44;
			return 0;
		case 95:
			intStack[sp++] = 115;
			intStack[sp - 2] += intStack[--sp];
			intStack[++sp - 1] = intStack[sp - 2];
			return 0;
		case 96:
			intStack[sp++] = 41;
			intStack[sp - 2] += intStack[--sp];
			intStack[++sp - 1] = intStack[sp - 2];
			return 0;
		case 97:
			intStack[sp++] = 85;
			return 0;
		case 98:
			intStack[sp++] = 13;
			return 0;
		case 99:
			intStack[sp++] = 53;
			intStack[sp - 2] += intStack[--sp];
			intStack[++sp - 1] = intStack[sp - 2];
			return 0;
		case 100:
			intStack[sp++] = 37;
			return 0;
		case 101:
			intStack[sp++] = 69;
			intStack[sp - 2] += intStack[--sp];
			intStack[++sp - 1] = intStack[sp - 2];
			return 0;
		case 102:
			intStack[sp++] = 11;
			return 0;
		case 103:
			intStack[sp++] = 119;
			intStack[sp - 2] += intStack[--sp];
			intStack[++sp - 1] = intStack[sp - 2];
			return 0;
		case 104:
			intStack[sp++] = 82;
			intStack[sp++] = 0;
			return 0;
		case 105:
			intStack[sp - 2] /= intStack[--sp];
			return 0;
		case 106:
			intStack[sp++] = 41;
			return 0;
		case 107:
			intStack[sp++] = 117;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 108:
			intStack[sp++] = 113;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 109:
			intStack[sp++] = 33;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 110:
			intStack[sp++] = 19;
			return 0;
		case 111:
			intStack[sp++] = 9;
			intStack[sp - 2] += intStack[--sp];
			intStack[++sp - 1] = intStack[sp - 2];
			return 0;
		case 112:
			intStack[sp++] = 2;
			intStack[sp++] = 0;
			intStack[sp - 2] /= intStack[--sp];
			return 0;
		case 113:
			intStack[sp++] = 79;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 114:
			intStack[sp++] = 73;
			return 0;
		case 115: {
			objectStack[sp++] = null;
			Object array = objectStack[sp - 1];
			objectStack[sp - 1] = null;
			intStack[sp - 1] = ((int[]) array).length;
			objectStack[--sp] = null;
			return 0;
		}
		case 116:
			intStack[sp++] = 95;
			intStack[sp - 2] += intStack[--sp];
			intStack[++sp - 1] = intStack[sp - 2];
			return 0;
		case 117:
			intStack[sp++] = 101;
			intStack[sp - 2] += intStack[--sp];
			intStack[++sp - 1] = intStack[sp - 2];
			return 0;
		case 118:
			intStack[sp++] = 64;
			intStack[sp++] = 0;
			intStack[sp - 2] /= intStack[--sp];
			return 0;
		case 119:
			intStack[sp++] = 71;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 120:
			intStack[sp++] = 35;
			intStack[sp - 2] += intStack[--sp];
			intStack[++sp - 1] = intStack[sp - 2];
			return 0;
		case 121:
			intStack[sp++] = 59;
			intStack[sp++] = 0;
			return 0;
		case 122:
			intStack[sp++] = 25;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 123:
			intStack[sp++] = 51;
			intStack[sp++] = 0;
			return 0;
		case 124:
			intStack[sp++] = 111;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 125:
			intStack[sp++] = 91;
			return 0;
		case 126:
			intStack[sp++] = 107;
			intStack[sp - 2] += intStack[--sp];
			intStack[++sp - 1] = intStack[sp - 2];
			return 0;
		case 127:
			intStack[sp++] = 55;
			return 0;
		case 128:
			intStack[sp++] = 121;
			return 0;
		case 129:
			intStack[sp++] = 81;
			return 0;
		case 130:
			intStack[sp++] = 103;
			intStack[sp - 2] += intStack[--sp];
			intStack[++sp - 1] = intStack[sp - 2];
			return 0;
		case 131:
			intStack[sp++] = 87;
			return 0;
		case 132:
			intStack[sp++] = 69;
			return 0;
		case 133:
			intStack[sp++] = 26;
			intStack[sp++] = 0;
			return 0;
		case 134:
			intStack[sp++] = 49;
			intStack[sp++] = 0;
			return 0;
		case 135:
			intStack[sp++] = 63;
			intStack[sp - 2] += intStack[--sp];
			intStack[++sp - 1] = intStack[sp - 2];
			return 0;
		case 136:
			intStack[sp++] = 95;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 137:
			intStack[sp++] = 77;
			return 0;
		case 138:
			intStack[sp++] = 0;
			intStack[sp - 2] /= intStack[--sp];
			objectStack[--sp] = null;
			return 0;
		case 139:
			intStack[sp++] = 23;
			intStack[sp++] = 0;
			return 0;
		case 140:
			intStack[sp++] = 68;
			return 0;
		case 141:
			intStack[sp++] = 42;
			return 0;
		case 142:
			intStack[sp++] = 82;
			return 0;
		case 143:
			intStack[sp++] = 71;
			return 0;
		case 144:
			intStack[sp++] = 115;
			return 0;
		case 145:
			intStack[sp++] = 53;
			return 0;
		case 146:
			intStack[sp++] = 15;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 147:
			intStack[sp++] = 21;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 148:
			intStack[sp++] = 79;
			return 0;
		case 149:
			intStack[sp++] = 93;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 150:
			intStack[sp++] = 123;
			return 0;
		case 151:
			intStack[sp++] = 97;
			intStack[sp - 2] += intStack[--sp];
			intStack[++sp - 1] = intStack[sp - 2];
			return 0;
		case 152:
			intStack[sp++] = 117;
			intStack[sp - 2] += intStack[--sp];
			intStack[++sp - 1] = intStack[sp - 2];
			return 0;
		case 153:
			intStack[sp++] = 41;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 154:
			intStack[sp++] = 105;
			intStack[sp - 2] += intStack[--sp];
			intStack[++sp - 1] = intStack[sp - 2];
			return 0;
		case 155:
			intStack[sp++] = 45;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 156:
			// Duplicates the top object reference; both slots then refer to the same object.
			objectStack[++sp - 1] = objectStack[sp - 2];
			return 0;
		case 157: {
			// Pops the top object into register 9, nulling the vacated stack slot.
			Object value = objectStack[--sp];
			objectStack[sp] = null;
			objectStack[9] = value;
			return 0;
		}
		case 158: {
			// Stores the popped object in register 10, then pushes int 7 and float 0.0 into the
			// next two slots, so sp ends one higher than before the call.
			Object value = objectStack[--sp];
			objectStack[sp] = null;
			objectStack[10] = value;
			intStack[sp++] = 7;
			floatStack[sp++] = 0.0F;
			return 0;
		}
		case 159:
			// Works like opcode 12 but for floats: reads floatStack at ip into floatResult and
			// advances ip.
			floatResult = floatStack[ip++];
			return 0;
		case 160:
			floatStack[sp++] = 0.0F;
			return 0;
		case 161: {
			// Writes 0.0 into the free slot at sp as a scratch right operand without raising sp.
			// It then replaces the top float with an int in the same slot: 1 if greater, 0 if
			// equal, -1 if less. A NaN top fails both tests and gives -1.
			floatStack[sp] = 0.0F;
			float left = floatStack[sp - 1];
			float right = floatStack[sp];
			intStack[sp - 1] = left > right ? 1 : left == right ? 0 : -1;
			return 0;
		}
		case 162:
			// Pushes the caller-set longOperand.
			longStack[sp++] = longOperand;
			return 0;
		case 163:
			intStack[sp++] = -1;
			return 0;
		case 164: {
			// The same scratch-slot compare as opcode 161, for a long against 0: 5 gives 1 and -5
			// gives -1. Longs have no NaN, so every value maps to one of the three.
			longStack[sp] = 0L;
			long left = longStack[sp - 1];
			long right = longStack[sp];
			intStack[sp - 1] = left < right ? -1 : left == right ? 0 : 1;
			return 0;
		}
		case 165:
			intStack[sp++] = 0;
			intStack[sp++] = 0;
			return 0;
		case 166:
			// Keeps the low 16 bits of the top int as an unsigned char value: -1 becomes 65535,
			// and 65536 becomes 0.
			intStack[sp - 1] = (char) intStack[sp - 1];
			return 0;
		case 167:
			// Pushes object register 10 and then int 10 in the slot above, two slots in all.
			objectStack[sp++] = objectStack[10];
			intStack[sp++] = 10;
			return 0;
		case 168:
			intStack[sp++] = 16;
			return 0;
		case 169:
			// Shifts the second int right by the top, subtracts the result from the third, then
			// pushes 7. With slots 100, 64, 2 the shift gives 16, the subtraction gives 84, and 7
			// goes on top. Java uses only the low five bits of the shift count, so a count of 33
			// shifts by 1.
			intStack[sp - 2] >>= intStack[--sp];
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 7;
			return 0;
		case 170:
			intStack[sp - 2] -= intStack[--sp];
			return 0;
		case 171:
			intStack[sp++] = 13067;
			return 0;
		case 172:
			intStack[sp++] = 16;
			// Shifts the top right by 16, keeping the sign: -65536 becomes -1.
			intStack[sp - 2] >>= intStack[--sp];
			return 0;
		case 173:
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp - 1] = (char) intStack[sp - 1];
			return 0;
		case 174:
			// Puts register 10 into the top object slot, which leaves sp as it was, and then
			// pushes int 5 above it.
			objectStack[sp - 1] = null;
			objectStack[sp - 1] = objectStack[10];
			intStack[sp++] = 5;
			return 0;
		case 175:
			intStack[sp++] = 8;
			return 0;
		case 176:
			intStack[sp - 2] >>= intStack[--sp];
			return 0;
		case 177:
			intStack[sp++] = 17;
			intStack[sp++] = 0;
			return 0;
		case 178:
			objectStack[sp++] = objectStack[10];
			intStack[sp++] = 5;
			return 0;
		case 179:
			intStack[sp++] = 16;
			intStack[sp - 2] >>= intStack[--sp];
			// Shifts the top right by 16 and adds the result to the int below: 3 under 131072
			// gives 3 + 2 = 5.
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 180: {
			// Compares the top float with 0.0 as opcode 161 does, then subtracts that -1, 0 or 1
			// from the int below, so a positive float decrements it.
			floatStack[sp] = 0.0F;
			float left = floatStack[sp - 1];
			float right = floatStack[sp];
			intStack[sp - 1] = left > right ? 1 : left == right ? 0 : -1;
			intStack[sp - 2] -= intStack[--sp];
			return 0;
		}
		case 181:
			intStack[sp - 2] >>= intStack[--sp];
			intStack[sp - 2] += intStack[--sp];
			// Shift, add, then char truncation, so a negative sum such as -1 comes out as 65535.
			intStack[sp - 1] = (char) intStack[sp - 1];
			return 0;
		case 182:
			intStack[sp++] = 27;
			return 0;
		case 183:
			intStack[sp++] = 48;
			intStack[sp++] = 0;
			return 0;
		case 184:
			objectStack[sp++] = objectStack[10];
			return 0;
		case 185:
			intStack[sp++] = 12;
			return 0;
		case 186:
			longStack[sp++] = 0L;
			return 0;
		case 187: {
			// Turns the top two longs into one comparison int (-1, 0 or 1) in the lower slot,
			// subtracts it from the int beneath, then pushes 32.
			long left = longStack[sp - 2];
			long right = longStack[--sp];
			intStack[sp - 1] = left < right ? -1 : left == right ? 0 : 1;
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 32;
			return 0;
		}
		case 188:
			floatStack[sp++] = 0.0F;
			floatStack[sp++] = 0.0F;
			return 0;
		case 189:
			intStack[sp++] = 19;
			intStack[sp++] = 0;
			intStack[sp++] = 0;
			return 0;
		case 190:
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 18749;
			intStack[sp++] = 0;
			return 0;
		case 191:
			doubleStack[sp++] = doubleOperand;
			return 0;
		case 192: {
			// The double counterpart of opcode 180: compares the top with 0.0, where NaN counts as
			// -1, and adds the result to the int below.
			doubleStack[sp] = 0.0;
			double left = doubleStack[sp - 1];
			double right = doubleStack[sp];
			intStack[sp - 1] = left > right ? 1 : left == right ? 0 : -1;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		}
		case 193:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 0;
			return 0;
		case 194:
			intStack[sp++] = 8;
			// Pushes int 8 and then long 0 in the next slot; each value claims its own index, so
			// sp rises by two.
			longStack[sp++] = 0L;
			return 0;
		case 195:
			// Reads the long at ip into longResult and advances ip; it depends on opcode 2 having
			// set ip.
			longResult = longStack[ip++];
			return 0;
		case 196:
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 0;
			return 0;
		case 197:
			objectStack[sp - 1] = null;
			objectStack[sp - 1] = objectStack[10];
			intStack[sp++] = 15;
			return 0;
		case 198:
			intStack[sp++] = 22;
			intStack[sp - 2] >>= intStack[--sp];
			intStack[sp - 2] -= intStack[--sp];
			return 0;
		case 199:
			intStack[sp++] = 8546;
			return 0;
		case 200:
			intStack[sp - 2] >>= intStack[--sp];
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp - 1] = (char) intStack[sp - 1];
			return 0;
		case 201:
			objectStack[sp - 1] = null;
			objectStack[sp - 1] = objectStack[10];
			intStack[sp++] = 6;
			return 0;
		case 202:
			intStack[sp++] = 96;
			return 0;
		case 203:
			intStack[sp++] = 48;
			return 0;
		case 204:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp - 1] = (char) intStack[sp - 1];
			return 0;
		case 205:
			objectStack[sp - 1] = null;
			objectStack[sp - 1] = objectStack[10];
			return 0;
		case 206:
			intStack[sp++] = 10;
			return 0;
		case 207:
			intStack[sp++] = 101;
			return 0;
		case 208: {
			longStack[sp] = 0L;
			long left = longStack[sp - 1];
			long right = longStack[sp];
			intStack[sp - 1] = left < right ? -1 : left == right ? 0 : 1;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		}
		case 209:
			intStack[sp++] = 113;
			return 0;
		case 210:
			intStack[sp - 2] >>= intStack[--sp];
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 0;
			return 0;
		case 211:
			objectStack[sp - 1] = null;
			objectStack[sp - 1] = objectStack[10];
			intStack[sp++] = 10;
			return 0;
		case 212:
			intStack[sp++] = 125;
			intStack[sp++] = 0;
			intStack[sp++] = 0;
			return 0;
		case 213:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 1;
			return 0;
		case 214:
			doubleStack[sp++] = 0.0;
			return 0;
		case 215: {
			// Pops two doubles into one comparison int in the lower slot, with the deeper value on
			// the left, so 2.0 under 1.0 gives 1. NaN on either side gives -1.
			double left = doubleStack[sp - 2];
			double right = doubleStack[--sp];
			intStack[sp - 1] = left > right ? 1 : left == right ? 0 : -1;
			return 0;
		}
		case 216:
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 135;
			return 0;
		case 217:
			intStack[sp++] = 16;
			intStack[sp - 2] >>= intStack[--sp];
			intStack[sp - 1] = (char) intStack[sp - 1];
			return 0;
		case 218:
			intStack[sp++] = 6;
			intStack[sp++] = 0;
			return 0;
		case 219:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 143;
			return 0;
		case 220:
			intStack[sp++] = 10;
			intStack[sp++] = 0;
			intStack[sp++] = 0;
			return 0;
		case 221:
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 149;
			return 0;
		case 222:
			intStack[sp - 2] >>= intStack[--sp];
			intStack[sp - 2] -= intStack[--sp];
			return 0;
		case 223:
			intStack[sp++] = 23026;
			return 0;
		case 224:
			objectStack[sp - 1] = null;
			objectStack[sp - 1] = objectStack[10];
			intStack[sp++] = 12;
			return 0;
		case 225:
			intStack[sp - 2] >>= intStack[--sp];
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 160;
			return 0;
		case 226:
			// Narrows the top int to a signed byte: 200 becomes -56, and 128 becomes -128.
			intStack[sp - 1] = (byte) intStack[sp - 1];
			return 0;
		case 227:
			objectStack[sp - 1] = null;
			objectStack[sp - 1] = objectStack[10];
			intStack[sp++] = 11;
			return 0;
		case 228:
			intStack[sp++] = 171;
			return 0;
		case 229:
			intStack[sp - 2] >>= intStack[--sp];
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 230:
			intStack[sp++] = 15683;
			return 0;
		case 231:
			intStack[sp++] = 24;
			return 0;
		case 232:
			intStack[sp - 2] >>= intStack[--sp];
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 182;
			return 0;
		case 233: {
			doubleStack[sp] = 0.0;
			double left = doubleStack[sp - 1];
			double right = doubleStack[sp];
			intStack[sp - 1] = left > right ? 1 : left == right ? 0 : -1;
			return 0;
		}
		case 234:
			objectStack[sp++] = objectStack[10];
			intStack[sp++] = 6;
			intStack[sp++] = 0;
			return 0;
		case 235:
			intStack[sp++] = 190;
			return 0;
		case 236:
			intStack[sp++] = 0;
			intStack[sp++] = 0;
			intStack[sp++] = 0;
			return 0;
		case 237:
			intStack[sp++] = 5;
			return 0;
		case 238:
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 196;
			return 0;
		case 239: {
			long left = longStack[sp - 2];
			long right = longStack[--sp];
			intStack[sp - 1] = left < right ? -1 : left == right ? 0 : 1;
			intStack[sp - 2] += intStack[--sp];
			intStack[sp - 1] = (char) intStack[sp - 1];
			return 0;
		}
		case 240:
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 202;
			return 0;
		case 241: {
			long left = longStack[sp - 2];
			long right = longStack[--sp];
			intStack[sp - 1] = left < right ? -1 : left == right ? 0 : 1;
			return 0;
		}
		case 242:
			intStack[sp++] = 214;
			return 0;
		case 243: {
			// Compares the top two floats, subtracts the result from the int below, and truncates
			// to char: 0 minus 1 becomes 65535.
			float left = floatStack[sp - 2];
			float right = floatStack[--sp];
			intStack[sp - 1] = left > right ? 1 : left == right ? 0 : -1;
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp - 1] = (char) intStack[sp - 1];
			return 0;
		}
		case 244:
			intStack[sp++] = 22;
			return 0;
		case 245:
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 229;
			return 0;
		case 246: {
			long left = longStack[sp - 2];
			long right = longStack[--sp];
			intStack[sp - 1] = left < right ? -1 : left == right ? 0 : 1;
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 19131;
			return 0;
		}
		case 247:
			objectStack[sp++] = objectStack[10];
			intStack[sp++] = 14;
			return 0;
		case 248:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 250;
			return 0;
		case 249:
			// Narrows the top to a signed byte, adds it to the int below, then truncates to char:
			// a top of 300 narrows to 44, and with 10 below the result is 54.
			intStack[sp - 1] = (byte) intStack[sp - 1];
			intStack[sp - 2] += intStack[--sp];
			intStack[sp - 1] = (char) intStack[sp - 1];
			return 0;
		case 250:
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 266;
			// Subtracts, then pushes an int and a long 0 in separate slots, leaving sp one above
			// where the subtraction left it.
			longStack[sp++] = 0L;
			return 0;
		case 251:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 6722;
			return 0;
		case 252: {
			float left = floatStack[sp - 2];
			float right = floatStack[--sp];
			intStack[sp - 1] = left > right ? 1 : left == right ? 0 : -1;
			return 0;
		}
		case 253:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 275;
			return 0;
		case 254:
			intStack[sp++] = 8;
			intStack[sp - 2] >>= intStack[--sp];
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 255:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 295;
			return 0;
		case 256:
			objectStack[sp - 1] = null;
			objectStack[sp - 1] = objectStack[10];
			intStack[sp++] = 19;
			return 0;
		case 257:
			intStack[sp++] = 16;
			intStack[sp - 2] >>= intStack[--sp];
			intStack[sp - 2] -= intStack[--sp];
			return 0;
		case 258:
			intStack[sp++] = 311;
			return 0;
		case 259:
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 332;
			return 0;
		case 260: {
			long left = longStack[sp - 2];
			long right = longStack[--sp];
			intStack[sp - 1] = left < right ? -1 : left == right ? 0 : 1;
			intStack[sp - 2] -= intStack[--sp];
			return 0;
		}
		case 261:
			intStack[sp++] = 341;
			return 0;
		case 262:
			intStack[sp - 1] = (byte) intStack[sp - 1];
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 263:
			intStack[sp++] = 353;
			return 0;
		case 264:
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 408;
			intStack[sp++] = 48;
			return 0;
		case 265: {
			longStack[sp] = 0L;
			long left = longStack[sp - 1];
			long right = longStack[sp];
			intStack[sp - 1] = left < right ? -1 : left == right ? 0 : 1;
			intStack[sp - 2] -= intStack[--sp];
			return 0;
		}
		case 266:
			intStack[sp++] = 370;
			return 0;
		case 267: {
			float left = floatStack[sp - 2];
			float right = floatStack[--sp];
			intStack[sp - 1] = left > right ? 1 : left == right ? 0 : -1;
			intStack[sp - 2] -= intStack[--sp];
			return 0;
		}
		case 268:
			intStack[sp++] = 17;
			longStack[sp++] = 0L;
			return 0;
		case 269:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 383;
			return 0;
		case 270:
			intStack[sp++] = 399;
			return 0;
		case 271:
			intStack[sp++] = 9479;
			longStack[sp++] = 0L;
			return 0;
		case 272:
			intStack[sp++] = 406;
			return 0;
		case 273:
			intStack[sp++] = 7;
			intStack[sp++] = 0;
			return 0;
		case 274:
			intStack[sp++] = 415;
			intStack[sp++] = 0;
			return 0;
		case 275:
			objectStack[sp++] = objectStack[10];
			intStack[sp++] = 8;
			return 0;
		case 276:
			intStack[sp++] = 423;
			return 0;
		case 277:
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 24758;
			intStack[sp++] = 0;
			return 0;
		case 278:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 431;
			return 0;
		case 279:
			intStack[sp++] = 48;
			intStack[sp++] = 0;
			intStack[sp++] = 0;
			return 0;
		case 280:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 4753;
			return 0;
		case 281:
			intStack[sp - 2] >>= intStack[--sp];
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 436;
			return 0;
		case 282:
			intStack[sp++] = 447;
			return 0;
		case 283:
			objectStack[sp - 1] = null;
			objectStack[sp - 1] = objectStack[8];
			return 0;
		case 284: {
			// Pops an object and sets branchFlag to 1 when it is non-null; opcode 439 is the
			// inverse.
			Object value = objectStack[--sp];
			objectStack[sp] = null;
			branchFlag = value == null ? 0 : 1;
			return 0;
		}
		case 285: {
			Object value = objectStack[--sp];
			objectStack[sp] = null;
			// Pops the top object into register 11, nulling the vacated slot; opcode 287 pushes it
			// back.
			objectStack[11] = value;
			return 0;
		}
		case 286:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 457;
			intStack[sp++] = 0;
			return 0;
		case 287:
			objectStack[sp++] = objectStack[11];
			return 0;
		case 288: {
			// Moves the top object into register 11, puts register 10 in its place, then pushes
			// int 11. Opcodes 300, 305 and 314 make the same move with a different int push or
			// none.
			Object value = objectStack[sp - 1];
			objectStack[sp - 1] = null;
			objectStack[11] = value;
			objectStack[sp - 1] = objectStack[10];
			intStack[sp++] = 11;
			return 0;
		}
		case 289:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 475;
			return 0;
		case 290:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 485;
			return 0;
		case 291:
			objectStack[sp++] = objectStack[10];
			intStack[sp++] = 4;
			return 0;
		case 292:
			intStack[sp++] = 495;
			return 0;
		case 293:
			intStack[sp++] = 15952;
			return 0;
		case 294:
			intStack[sp++] = 499;
			intStack[sp++] = 0;
			return 0;
		case 295:
			// Pops the top int into intStack[11], an int register kept apart from object register
			// 11 even though both use index 11; opcode 298 pushes it back.
			intStack[11] = intStack[--sp];
			return 0;
		case 296:
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 504;
			return 0;
		case 297:
			intStack[sp - 2] >>= intStack[--sp];
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = -1;
			return 0;
		case 298:
			intStack[sp++] = intStack[11];
			return 0;
		case 299:
			intStack[sp++] = 508;
			return 0;
		case 300: {
			Object value = objectStack[sp - 1];
			objectStack[sp - 1] = null;
			objectStack[11] = value;
			objectStack[sp - 1] = objectStack[10];
			return 0;
		}
		case 301:
			intStack[sp++] = 4;
			return 0;
		case 302:
			intStack[sp++] = 524;
			return 0;
		case 303:
			objectStack[sp++] = objectStack[10];
			intStack[sp++] = 17;
			return 0;
		case 304:
			intStack[sp - 2] >>= intStack[--sp];
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 528;
			return 0;
		case 305: {
			Object value = objectStack[sp - 1];
			objectStack[sp - 1] = null;
			objectStack[11] = value;
			objectStack[sp - 1] = objectStack[10];
			intStack[sp++] = 15;
			return 0;
		}
		case 306:
			intStack[sp++] = 545;
			return 0;
		case 307:
			intStack[sp++] = 0;
			floatStack[sp++] = 0.0F;
			return 0;
		case 308:
			objectStack[sp++] = objectStack[10];
			intStack[sp++] = 9;
			return 0;
		case 309:
			intStack[sp++] = 561;
			intStack[sp++] = 0;
			return 0;
		case 310:
			intStack[sp++] = 20;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 311:
			intStack[sp++] = 15057;
			return 0;
		case 312:
			intStack[sp++] = 570;
			return 0;
		case 313:
			objectStack[sp++] = objectStack[9];
			return 0;
		case 314: {
			Object value = objectStack[sp - 1];
			objectStack[sp - 1] = null;
			objectStack[11] = value;
			objectStack[sp - 1] = objectStack[10];
			intStack[sp++] = 64;
			return 0;
		}
		case 315: {
			long left = longStack[sp - 2];
			long right = longStack[--sp];
			intStack[sp - 1] = left < right ? -1 : left == right ? 0 : 1;
			// Compares two longs, then shifts the int below left by the comparison result. A count
			// of -1 keeps only its low five bits, so it shifts by 31.
			intStack[sp - 2] <<= intStack[--sp];
			return 0;
		}
		case 316:
			intStack[sp++] = 11358;
			return 0;
		case 317:
			intStack[sp++] = 1;
			floatStack[sp++] = 0.0F;
			floatStack[sp++] = 0.0F;
			return 0;
		case 318: {
			// The same scratch compare as opcode 161 but against 1.0: 0.5 gives -1, and 1.0 gives
			// 0.
			floatStack[sp] = 1.0F;
			float left = floatStack[sp - 1];
			float right = floatStack[sp];
			intStack[sp - 1] = left > right ? 1 : left == right ? 0 : -1;
			return 0;
		}
		case 319:
			// Unsigned right shift fills with zeros, so -1 >>> 28 gives 15, where opcode 176's
			// signed shift would give -1.
			intStack[sp - 2] >>>= intStack[--sp];
			return 0;
		case 320:
			intStack[sp - 2] <<= intStack[--sp];
			intStack[sp - 1] = (char) intStack[sp - 1];
			return 0;
		case 321:
			intStack[sp++] = 3;
			return 0;
		case 322:
			intStack[sp++] = 3;
			return 0;
		case 323:
			intStack[sp++] = 56;
			return 0;
		case 324:
			// Divides the second int by the top, shifts the third left by the quotient, then
			// pushes a constant. A zero divisor throws ArithmeticException before the shift.
			intStack[sp - 2] /= intStack[--sp];
			intStack[sp - 2] <<= intStack[--sp];
			intStack[sp++] = 11866;
			return 0;
		case 325:
			intStack[sp++] = 0;
			intStack[sp++] = 1;
			return 0;
		case 326: {
			// Compares the top long with 0, then takes the int below modulo that result. A zero
			// long yields 0 and makes the remainder throw ArithmeticException.
			longStack[sp] = 0L;
			long left = longStack[sp - 1];
			long right = longStack[sp];
			intStack[sp - 1] = left < right ? -1 : left == right ? 0 : 1;
			intStack[sp - 2] %= intStack[--sp];
			return 0;
		}
		case 327:
			intStack[sp++] = 123;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 328:
			objectStack[sp++] = objectStack[10];
			intStack[sp++] = 110;
			return 0;
		case 329:
			intStack[sp - 2] >>= intStack[--sp];
			intStack[sp++] = 18795;
			return 0;
		case 330:
			// Multiplies the top two ints; overflow wraps around in 32 bits.
			intStack[sp - 2] *= intStack[--sp];
			return 0;
		case 331:
			intStack[sp++] = 109;
			return 0;
		case 332:
			intStack[sp++] = 5;
			intStack[sp - 2] += intStack[--sp];
			// Adds 5, then the object pop lands on the sum's slot, so the sum is dropped along
			// with that slot.
			objectStack[--sp] = null;
			return 0;
		case 333:
			intStack[sp++] = 25;
			intStack[sp - 2] += intStack[--sp];
			intStack[++sp - 1] = intStack[sp - 2];
			return 0;
		case 334:
			intStack[sp++] = 43;
			return 0;
		case 335:
			intStack[sp++] = 576;
			longStack[sp++] = 0L;
			return 0;
		case 336:
			intStack[sp++] = 595;
			return 0;
		case 337:
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 608;
			intStack[sp++] = 0;
			return 0;
		case 338:
			intStack[sp++] = 616;
			return 0;
		case 339:
			intStack[sp - 2] >>= intStack[--sp];
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 624;
			return 0;
		case 340:
			intStack[sp++] = 631;
			return 0;
		case 341: {
			long left = longStack[sp - 2];
			long right = longStack[--sp];
			intStack[sp - 1] = left < right ? -1 : left == right ? 0 : 1;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		}
		case 342:
			intStack[sp++] = 22;
			intStack[sp++] = 0;
			return 0;
		case 343:
			intStack[sp++] = 648;
			return 0;
		case 344:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 669;
			return 0;
		case 345:
			intStack[sp - 2] >>= intStack[--sp];
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 682;
			return 0;
		case 346:
			intStack[sp++] = 693;
			return 0;
		case 347:
			intStack[sp - 2] >>= intStack[--sp];
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 711;
			return 0;
		case 348:
			intStack[sp++] = 720;
			return 0;
		case 349:
			intStack[sp - 2] >>= intStack[--sp];
			intStack[sp - 1] = (char) intStack[sp - 1];
			return 0;
		case 350:
			objectStack[sp - 1] = null;
			// Replaces the top object with register 9, then pushes register 8 above it.
			objectStack[sp - 1] = objectStack[9];
			objectStack[sp++] = objectStack[8];
			return 0;
		case 351:
			intStack[sp++] = 733;
			return 0;
		case 352: {
			floatStack[sp] = 0.0F;
			float left = floatStack[sp - 1];
			float right = floatStack[sp];
			intStack[sp - 1] = left > right ? 1 : left == right ? 0 : -1;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		}
		case 353:
			intStack[sp++] = 20914;
			intStack[sp++] = 0;
			return 0;
		case 354:
			intStack[sp++] = 749;
			intStack[sp++] = 0;
			return 0;
		case 355:
			intStack[sp++] = 10224;
			return 0;
		case 356:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 762;
			return 0;
		case 357:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 15195;
			return 0;
		case 358:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 773;
			return 0;
		case 359:
			intStack[sp - 2] += intStack[--sp];
			floatStack[sp++] = 0.0F;
			return 0;
		case 360: {
			float left = floatStack[sp - 2];
			float right = floatStack[--sp];
			intStack[sp - 1] = left > right ? 1 : left == right ? 0 : -1;
			// Char truncation after a float compare turns -1 into 65535, so "less" and NaN end up
			// above "greater" in value.
			intStack[sp - 1] = (char) intStack[sp - 1];
			return 0;
		}
		case 361:
			intStack[sp++] = 12;
			intStack[sp++] = 0;
			return 0;
		case 362:
			intStack[sp++] = 782;
			intStack[sp++] = 0;
			return 0;
		case 363:
			intStack[sp++] = 6;
			intStack[sp - 2] >>= intStack[--sp];
			intStack[sp - 1] = (char) intStack[sp - 1];
			return 0;
		case 364:
			intStack[sp++] = 796;
			return 0;
		case 365: {
			float left = floatStack[sp - 2];
			float right = floatStack[--sp];
			intStack[sp - 1] = left > right ? 1 : left == right ? 0 : -1;
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 7844;
			return 0;
		}
		case 366:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 809;
			return 0;
		case 367:
			intStack[sp++] = 11;
			longStack[sp++] = 0L;
			return 0;
		case 368:
			intStack[sp++] = 824;
			return 0;
		case 369: {
			float left = floatStack[sp - 2];
			float right = floatStack[--sp];
			intStack[sp - 1] = left > right ? 1 : left == right ? 0 : -1;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		}
		case 370:
			intStack[sp++] = 835;
			return 0;
		case 371:
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 27478;
			intStack[sp++] = 0;
			return 0;
		case 372:
			intStack[sp++] = 844;
			return 0;
		case 373:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = -1;
			return 0;
		case 374:
			intStack[sp++] = 14;
			intStack[sp++] = 0;
			intStack[sp++] = 0;
			return 0;
		case 375:
			intStack[sp++] = 853;
			return 0;
		case 376: {
			long left = longStack[sp - 2];
			long right = longStack[--sp];
			intStack[sp - 1] = left < right ? -1 : left == right ? 0 : 1;
			// The same char widening after a long compare: a smaller deeper long gives 65535,
			// equal gives 0, and greater gives 1.
			intStack[sp - 1] = (char) intStack[sp - 1];
			return 0;
		}
		case 377:
			objectStack[sp - 1] = null;
			// Replaces the top object with register 9, leaving sp unchanged.
			objectStack[sp - 1] = objectStack[9];
			return 0;
		case 378:
			intStack[sp++] = 866;
			return 0;
		case 379:
			intStack[sp++] = 22;
			intStack[sp - 2] >>= intStack[--sp];
			return 0;
		case 380:
			intStack[sp++] = 6;
			intStack[sp - 2] >>= intStack[--sp];
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 381:
			intStack[sp++] = 885;
			intStack[sp++] = 0;
			return 0;
		case 382:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 912;
			return 0;
		case 383:
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 928;
			return 0;
		case 384:
			intStack[sp++] = 48;
			intStack[sp++] = 48;
			return 0;
		case 385:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 940;
			intStack[sp++] = 0;
			return 0;
		case 386:
			intStack[sp++] = 8;
			intStack[sp - 2] >>= intStack[--sp];
			return 0;
		case 387:
			intStack[sp++] = 964;
			return 0;
		case 388:
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 217;
			return 0;
		case 389:
			intStack[sp++] = 984;
			return 0;
		case 390:
			intStack[sp++] = 12;
			longStack[sp++] = 0L;
			return 0;
		case 391:
			intStack[sp++] = 1006;
			return 0;
		case 392:
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 1018;
			return 0;
		case 393:
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 30618;
			return 0;
		case 394:
			intStack[sp++] = 1033;
			return 0;
		case 395:
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 1044;
			return 0;
		case 396:
			intStack[sp++] = 17;
			intStack[sp++] = 0;
			intStack[sp++] = 0;
			return 0;
		case 397:
			intStack[sp++] = 1056;
			return 0;
		case 398:
			// Pushes register 9 and then register 8; opcode 444 pushes them in the reverse order.
			objectStack[sp++] = objectStack[9];
			objectStack[sp++] = objectStack[8];
			return 0;
		case 399:
			intStack[sp++] = 1073;
			return 0;
		case 400:
			intStack[sp++] = 1093;
			return 0;
		case 401:
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 1101;
			return 0;
		case 402:
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 1115;
			return 0;
		case 403:
			// Narrows the top to a signed byte before subtracting it from the int below, so a top
			// of 255 subtracts -1.
			intStack[sp - 1] = (byte) intStack[sp - 1];
			intStack[sp - 2] -= intStack[--sp];
			return 0;
		case 404:
			intStack[sp++] = 1125;
			return 0;
		case 405:
			intStack[sp - 1] = (byte) intStack[sp - 1];
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 0;
			return 0;
		case 406:
			intStack[sp++] = 1087;
			intStack[sp++] = 48;
			return 0;
		case 407:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 1145;
			intStack[sp++] = 0;
			return 0;
		case 408:
			intStack[sp++] = 1158;
			intStack[sp++] = 0;
			return 0;
		case 409: {
			float left = floatStack[sp - 2];
			float right = floatStack[--sp];
			intStack[sp - 1] = left > right ? 1 : left == right ? 0 : -1;
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 1172;
			return 0;
		}
		case 410:
			intStack[sp++] = 10252;
			intStack[sp++] = 0;
			return 0;
		case 411:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 1191;
			return 0;
		case 412:
			intStack[sp++] = 3837;
			return 0;
		case 413:
			intStack[sp++] = 13;
			intStack[sp++] = 0;
			return 0;
		case 414:
			intStack[sp++] = 1205;
			intStack[sp++] = 0;
			return 0;
		case 415:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 6;
			// Adds the top two ints and shifts the sum right by 6: 100 and 28 give 128, then 2.
			intStack[sp - 2] >>= intStack[--sp];
			return 0;
		case 416:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 26957;
			return 0;
		case 417:
			objectStack[sp++] = objectStack[9];
			intStack[sp++] = 7;
			return 0;
		case 418:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 1218;
			return 0;
		case 419:
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 1225;
			intStack[sp++] = 0;
			return 0;
		case 420:
			intStack[sp - 2] >>= intStack[--sp];
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 1233;
			return 0;
		case 421:
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp++] = 1240;
			return 0;
		case 422:
			intStack[sp++] = 1253;
			return 0;
		case 423:
			intStack[sp++] = 1261;
			return 0;
		case 424:
			intStack[sp++] = 1;
			longStack[sp++] = 0L;
			return 0;
		case 425:
			intStack[sp++] = 18;
			return 0;
		case 426:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 1269;
			return 0;
		case 427:
			intStack[sp - 1] = (byte) intStack[sp - 1];
			intStack[sp - 2] -= intStack[--sp];
			intStack[sp - 1] = (char) intStack[sp - 1];
			return 0;
		case 428:
			intStack[sp++] = 1288;
			return 0;
		case 429:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 1304;
			return 0;
		case 430:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 0;
			intStack[sp++] = 0;
			return 0;
		case 431:
			intStack[sp++] = 1314;
			return 0;
		case 432: {
			long left = longStack[sp - 2];
			long right = longStack[--sp];
			intStack[sp - 1] = left < right ? -1 : left == right ? 0 : 1;
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 15394;
			return 0;
		}
		case 433:
			// Multiplies the top two ints, then pushes register 8 into the slot above the product.
			intStack[sp - 2] *= intStack[--sp];
			objectStack[sp++] = objectStack[8];
			return 0;
		case 434:
			intStack[sp++] = 31;
			intStack[sp - 2] *= intStack[--sp];
			objectStack[sp++] = objectStack[8];
			return 0;
		case 435:
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 31;
			return 0;
		case 436:
			// Adds the top two ints and multiplies the sum by 31, so 2 and 5 give 217. Opcodes 434
			// and 438 multiply the top by 31 without the addition.
			intStack[sp - 2] += intStack[--sp];
			intStack[sp++] = 31;
			intStack[sp - 2] *= intStack[--sp];
			return 0;
		case 437:
			// Pops an object slot and pushes int 1 at the same index, so sp ends where it started,
			// with the object slot nulled.
			objectStack[--sp] = null;
			intStack[sp++] = 1;
			return 0;
		case 438:
			intStack[sp++] = 31;
			intStack[sp - 2] *= intStack[--sp];
			return 0;
		case 439: {
			Object value = objectStack[--sp];
			objectStack[sp] = null;
			branchFlag = value != null ? 0 : 1;
			return 0;
		}
		case 440:
			intStack[sp++] = 105;
			return 0;
		case 441:
			intStack[sp++] = 53;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 442:
			intStack[sp++] = 86;
			return 0;
		case 443:
			intStack[sp++] = 70;
			return 0;
		case 444:
			objectStack[sp++] = objectStack[8];
			objectStack[sp++] = objectStack[9];
			return 0;
		case 445: {
			// Pops two objects and sets branchFlag to 1 only when both slots hold the same
			// reference, or both are null. Equal but distinct objects give 0, because == compares
			// identity.
			sp -= 2;
			Object left = objectStack[sp];
			objectStack[sp] = null;
			Object right = objectStack[sp + 1];
			objectStack[sp + 1] = null;
			branchFlag = left != right ? 0 : 1;
			return 0;
		}
		case 446: {
			Object value = objectStack[sp - 1];
			objectStack[sp - 1] = null;
			// Moves the top object into register 9 and puts register 8 in its place, leaving sp
			// unchanged.
			objectStack[9] = value;
			objectStack[sp - 1] = objectStack[8];
			return 0;
		}
		case 447:
			// Pops two ints and sets branchFlag to 0 when they are equal and 1 when they differ,
			// the opposite polarity to opcode 445.
			sp -= 2;
			branchFlag = intStack[sp] == intStack[sp + 1] ? 0 : 1;
			return 0;
		case 448:
			intStack[sp++] = 75;
			return 0;
		case 449:
			intStack[sp++] = 59;
			return 0;
		case 450:
			intStack[sp++] = 43;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 451:
			intStack[sp++] = 121;
			intStack[sp - 2] += intStack[--sp];
			intStack[++sp - 1] = intStack[sp - 2];
			return 0;
		case 452:
			intStack[sp++] = 121;
			intStack[sp - 2] += intStack[--sp];
			return 0;
		case 453:
			intStack[sp++] = 66;
			return 0;
		case 454:
			intStack[sp++] = 35;
			return 0;
		case 455:
			intStack[sp++] = 46;
			return 0;
		case 456:
			intStack[sp++] = 99;
			return 0;
		// Unknown codes change no state and return the code itself.
		default: return code;
		}
	}

	/**
	 * Seeds object register 8 with argu and register 9 with t, and starts with an empty stack and
	 * ip at -1, so a frame read needs opcode 2 first. The other registers start null, and
	 * intStack[11] starts at 0.
	 */
	public Interpreter(Object argu, Object t) {
		objectStack[8] = argu;
		objectStack[9] = t;
		sp = 0;
		ip = -1;
	}

		/**
		 * Works like the two-argument constructor but leaves register 9 null. Opcodes that push
		 * register 9, such as 313 and 398, push null until opcode 157 or 446 stores something
		 * there.
		 */
		public Interpreter(Object argu) {
		objectStack[8] = argu;
		sp = 0;
		ip = -1;
	}
 }
 
// end of file
