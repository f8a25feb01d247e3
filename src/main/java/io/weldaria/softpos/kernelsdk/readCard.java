/*
 * Implements a small stack machine in which each call to execute runs one numbered operation on
 * five parallel typed arrays that share a single depth counter, stackTop. Callers set the public
 * input fields (pendingObject, pendingLong, intArg, floatArg) before a call and read the result
 * fields afterwards. The constructors preload fixed slots 7 to 14, which act as locals: operations
 * copy them onto the stack or store popped values back into them. To hand back several values,
 * operation 1 first drops intArg levels, and the read operations then walk upward from that point
 * through readPos.
 */
package io.weldaria.softpos.kernelsdk;

public class readCard {
	/**
	 * All five arrays are indexed by the same stackTop, so each level's value sits in whichever
	 * array matches its type; pushes past index 6 write into the slots the constructors fill.
	 */
	private final int[] intStack = new int[15];
	private final long[] longStack = new long[15];
	private final float[] floatStack = new float[15];
	private final double[] doubleStack = new double[15];
	private final Object[] objectStack = new Object[15];
	/**
	 * Index of the next free level; several operations put a constant at stackTop itself as
	 * scratch before folding it into the level below, without changing the depth.
	 */
	private int stackTop;
	/**
	 * Stays at -1 until operation 1 sets it; each read operation post-increments it, so successive
	 * reads return consecutive levels.
	 */
	private int readPos;
	public Object result;
	public Object pendingObject;
	public int intArg;
	public int intResult;
	public long pendingLong;
	public long longResult;
	public float floatArg;
	public float floatResult;
	public double doubleArg;
	public double pendingDouble;

	/**
	 * Returns 0 for every handled code (cases 9 and 10 break to the shared return 0) and returns
	 * any other pc unchanged, so a non-zero return equal to pc means the code was not handled.
	 */
	public int execute(int pc) {
		switch (pc) {
		case 1:
			{
				// Example: at depth 5 with intArg 2, both stackTop and readPos become 3, and the
				// later reads return levels 3 and then 4.
				readPos = stackTop -= intArg;
				return 0;
			}
		case 2:
			{
				int pos = readPos++;
				Object value = objectStack[pos];
				// Clearing the slot after the read drops the array's reference to the object.
				objectStack[pos] = null;
				result = value;
				return 0;
			}
		case 3:
			{
				objectStack[stackTop++] = pendingObject;
				return 0;
			}
		case 4:
			{
				objectStack[stackTop++] = objectStack[7];
				return 0;
			}
		case 5:
			{
				intStack[stackTop++] = 2;
				return 0;
			}
		case 6:
			{
				// Scratch divisor at stackTop: [7] becomes [1], and since Java's remainder keeps
				// the dividend's sign, [-7] becomes [-1].
				intStack[stackTop] = 2;
				intStack[stackTop - 1] %= intStack[stackTop];
				return 0;
			}
		case 7:
			{
				objectStack[--stackTop] = null;
				return 0;
			}
		case 8:
			{
				// Takes the top object but leaves stackTop where it was, so that level stays
				// counted with a null in it.
				Object value = objectStack[stackTop - 1];
				objectStack[stackTop - 1] = null;
				result = value;
				return 0;
			}
		case 9:
			break;
		case 10:
			{
				intStack[stackTop++] = intArg;
				break;
			}
		case 11:
			{
				intStack[stackTop++] = 95;
				return 0;
			}
		case 12:
			{
				// Adds the top into the level below and copies the sum back to the top without
				// popping: [3,4] becomes [7,7].
				intStack[stackTop - 2] += intStack[stackTop - 1];
				intStack[stackTop - 1] = intStack[stackTop - 2];
				return 0;
			}
		case 13:
			{
				intStack[stackTop] = 128;
				intStack[stackTop - 1] %= intStack[stackTop];
				return 0;
			}
		case 14:
			{
				intResult = intStack[readPos++];
				return 0;
			}
		case 15:
			{
				stackTop--;
				intStack[stackTop - 1] %= intStack[stackTop];
				return 0;
			}
		case 16:
			{
				// Pops the top; intResult is 1 for any non-zero value and 0 for zero (case 18
				// gives the reverse).
				intResult = intStack[--stackTop] == 0 ? 0 : 1;
				return 0;
			}
		case 17:
			{
				// Adds 13 to the top and then duplicates it: [5] becomes [18,18].
				intStack[stackTop] = 13;
				intStack[stackTop - 1] += intStack[stackTop];
				intStack[stackTop] = intStack[stackTop - 1];
				stackTop++;
				return 0;
			}
		case 18:
			{
				intResult = intStack[--stackTop] != 0 ? 0 : 1;
				return 0;
			}
		case 19:
			{
				objectStack[stackTop++] = null;
				return 0;
			}
		case 20:
			{
				intResult = intStack[--stackTop];
				return 0;
			}
		case 21:
			{
				intStack[stackTop++] = 0;
				return 0;
			}
		case 22:
			{
				intStack[stackTop++] = 1;
				return 0;
			}
		case 23:
			{
				// Nulls every object level in use and restarts the stack with pendingObject as its
				// only entry.
				for (int i = stackTop - 1; i >= 0; i--) {
					objectStack[i] = null;
				}
				stackTop = 1;
				objectStack[0] = pendingObject;
				return 0;
			}
		case 24:
			{
				// Computes 2 % 2 in two scratch slots, so the net effect is pushing 0.
				int top = stackTop;
				intStack[top] = 2;
				intStack[top + 1] = 2;
				intStack[top] %= intStack[top + 1];
				stackTop = top + 1;
				return 0;
			}
		case 25:
			{
				intStack[stackTop++] = 41;
				return 0;
			}
		case 26:
			{
				stackTop--;
				intStack[stackTop - 1] += intStack[stackTop];
				return 0;
			}
		case 27:
			{
				intStack[stackTop] = intStack[stackTop - 1];
				stackTop++;
				return 0;
			}
		case 28:
			{
				intStack[stackTop++] = 86;
				return 0;
			}
		case 29:
			{
				intStack[stackTop++] = 89;
				return 0;
			}
		case 30:
			{
				intStack[stackTop++] = 71;
				return 0;
			}
		case 31:
			{
				// Pushes the top modulo 128 as a new level and keeps the original: [200] becomes
				// [200,72].
				int top = stackTop;
				intStack[top] = intStack[top - 1];
				intStack[top + 1] = 128;
				intStack[top] %= intStack[top + 1];
				stackTop = top + 1;
				return 0;
			}
		case 32:
			{
				intStack[stackTop] = 7;
				intStack[stackTop - 1] += intStack[stackTop];
				return 0;
			}
		case 33:
			{
				intStack[stackTop++] = 18;
				return 0;
			}
		case 34:
			{
				intStack[stackTop] = 0;
				intStack[stackTop - 1] /= intStack[stackTop];
				objectStack[--stackTop] = null;
				return 0;
			}
		case 35:
			{
				intStack[stackTop++] = 66;
				return 0;
			}
		case 36:
			{
				intStack[stackTop++] = 58;
				return 0;
			}
		case 37:
			{
				longStack[stackTop++] = pendingLong;
				return 0;
			}
		case 38:
			{
				intStack[stackTop] = 2;
				intStack[stackTop - 1] %= intStack[stackTop];
				objectStack[--stackTop] = null;
				return 0;
			}
		case 39:
			{
				longResult = longStack[stackTop - 1];
				return 0;
			}
		case 40:
			{
				intStack[stackTop++] = 91;
				return 0;
			}
		case 41:
			{
				// Same fold as case 12, then pushes 128: [3,4] becomes [7,7,128].
				intStack[stackTop - 2] += intStack[stackTop - 1];
				intStack[stackTop - 1] = intStack[stackTop - 2];
				intStack[stackTop] = 128;
				stackTop++;
				return 0;
			}
		case 42:
			{
				intStack[stackTop] = 121;
				intStack[stackTop - 1] += intStack[stackTop];
				return 0;
			}
		case 43:
			{
				intStack[stackTop++] = 128;
				return 0;
			}
		case 44:
			{
				intStack[stackTop++] = 87;
				return 0;
			}
		case 45:
			{
				intStack[stackTop++] = 65;
				return 0;
			}
		case 46:
			{
				intStack[stackTop++] = 23;
				return 0;
			}
		case 47:
			{
				intStack[stackTop++] = 33;
				return 0;
			}
		case 48:
			{
				intStack[stackTop] = 17;
				intStack[stackTop - 1] += intStack[stackTop];
				return 0;
			}
		case 49:
			{
				// Duplicates the top and pushes 128 but leaves the remainder to a later operation:
				// [x] becomes [x,x,128].
				int top = stackTop;
				intStack[top] = intStack[top - 1];
				intStack[top + 1] = 128;
				stackTop = top + 2;
				return 0;
			}
		case 50:
			{
				intStack[stackTop++] = 63;
				return 0;
			}
		case 51:
			{
				intStack[stackTop++] = 27;
				return 0;
			}
		case 52:
			{
				intStack[stackTop] = 95;
				intStack[stackTop - 1] += intStack[stackTop];
				return 0;
			}
		case 53:
			{
				intStack[stackTop] = 21;
				intStack[stackTop - 1] += intStack[stackTop];
				return 0;
			}
		case 54:
			{
				// Pops the divisor and takes the remainder in the level below, then drops that
				// level as well, so depth falls by two and the remainder is left just above the
				// new top.
				stackTop--;
				intStack[stackTop - 1] %= intStack[stackTop];
				objectStack[--stackTop] = null;
				return 0;
			}
		case 55:
			{
				intStack[stackTop++] = 73;
				return 0;
			}
		case 56:
			{
				intStack[stackTop++] = 32;
				return 0;
			}
		case 57:
			{
				intStack[stackTop] = 0;
				intStack[stackTop - 1] /= intStack[stackTop];
				return 0;
			}
		case 58:
			{
				intStack[stackTop] = 13;
				intStack[stackTop - 1] += intStack[stackTop];
				return 0;
			}
		case 59:
			{
				intStack[stackTop++] = 3;
				return 0;
			}
		case 60:
			{
				intStack[stackTop++] = 74;
				return 0;
			}
		case 61:
			{
				objectStack[stackTop++] = objectStack[8];
				return 0;
			}
		case 62:
			{
				objectStack[stackTop++] = objectStack[9];
				return 0;
			}
		case 63:
			{
				objectStack[stackTop++] = objectStack[10];
				return 0;
			}
		case 64:
			{
				objectStack[stackTop++] = objectStack[9];
				objectStack[stackTop++] = objectStack[10];
				return 0;
			}
		case 65:
			{
				longStack[stackTop++] = longStack[11];
				return 0;
			}
		case 66:
			{
				longResult = longStack[readPos++];
				return 0;
			}
		case 67:
			{
				intStack[stackTop] = 111;
				intStack[stackTop - 1] += intStack[stackTop];
				intStack[stackTop] = intStack[stackTop - 1];
				stackTop++;
				return 0;
			}
		case 68:
			{
				// Replaces the top object with the int[] length stored at the same level and then
				// pops that level; a non-int[] value throws ClassCastException.
				Object array = objectStack[stackTop - 1];
				objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((int[]) array).length;
				objectStack[--stackTop] = null;
				return 0;
			}
		case 69:
			{
				intStack[stackTop++] = 62;
				return 0;
			}
		case 70:
			{
				intStack[stackTop++] = 43;
				return 0;
			}
		case 71:
			{
				// Pushes a copy of local int slot 13, which only the seven-argument constructor
				// sets.
				intStack[stackTop++] = intStack[13];
				return 0;
			}
		case 72:
			{
				stackTop--;
				intStack[stackTop - 1] &= intStack[stackTop];
				return 0;
			}
		case 73:
			{
				// Pops the top object into local slot 8; cases 75 and 77 do the same for slots 9
				// and 10.
				int pos = --stackTop;
				Object value = objectStack[pos];
				objectStack[pos] = null;
				objectStack[8] = value;
				return 0;
			}
		case 74:
			{
				intStack[stackTop++] = intStack[13];
				intStack[stackTop++] = 2;
				return 0;
			}
		case 75:
			{
				int pos = --stackTop;
				Object value = objectStack[pos];
				objectStack[pos] = null;
				objectStack[9] = value;
				return 0;
			}
		case 76:
			{
				intStack[stackTop] = 4;
				intStack[stackTop - 1] &= intStack[stackTop];
				return 0;
			}
		case 77:
			{
				int pos = --stackTop;
				Object value = objectStack[pos];
				objectStack[pos] = null;
				objectStack[10] = value;
				return 0;
			}
		case 78:
			{
				intStack[stackTop] = 8;
				intStack[stackTop - 1] &= intStack[stackTop];
				return 0;
			}
		case 79:
			{
				// Pops the top long into local slot 11, the slot case 65 pushes from.
				longStack[11] = longStack[--stackTop];
				return 0;
			}
		case 80:
			{
				objectStack[stackTop++] = objectStack[7];
				objectStack[stackTop++] = objectStack[8];
				objectStack[stackTop++] = objectStack[9];
				return 0;
			}
		case 81:
			{
				// Unlike case 68, keeps the depth: the level now holds the int[] length in the int
				// array and null in the object array.
				Object array = objectStack[stackTop - 1];
				objectStack[stackTop - 1] = null;
				intStack[stackTop - 1] = ((int[]) array).length;
				return 0;
			}
		case 82:
			{
				intStack[stackTop++] = 59;
				return 0;
			}
		case 83:
			{
				intStack[stackTop++] = 25;
				return 0;
			}
		case 84:
			{
				intStack[stackTop++] = 26;
				return 0;
			}
		case 85:
			{
				intStack[stackTop++] = 12;
				return 0;
			}
		case 86:
			{
				floatStack[stackTop++] = 0f;
				return 0;
			}
		case 87:
			{
				floatResult = floatStack[readPos++];
				return 0;
			}
		case 88:
			{
				floatStack[stackTop++] = floatArg;
				return 0;
			}
		case 89:
			{
				// Yields 1, 0 or -1; if either value is NaN, both tests fail and the result is -1.
				stackTop--;
				float topA = floatStack[stackTop - 1];
				float topB = floatStack[stackTop];
				intStack[stackTop - 1] = topA > topB ? 1 : topA == topB ? 0 : -1;
				return 0;
			}
		case 90:
			{
				stackTop--;
				intStack[stackTop - 1] -= intStack[stackTop];
				return 0;
			}
		case 91:
			{
				intStack[stackTop++] = 13;
				intStack[stackTop++] = 0;
				return 0;
			}
		case 92:
			{
				intStack[stackTop++] = 11;
				return 0;
			}
		case 93:
			{
				intStack[stackTop++] = 119;
				return 0;
			}
		case 94:
			{
				intStack[stackTop++] = 31;
				return 0;
			}
		case 95:
			{
				stackTop--;
				intStack[stackTop - 1] *= intStack[stackTop];
				return 0;
			}
		case 96:
			{
				intStack[stackTop] = 31;
				intStack[stackTop - 1] *= intStack[stackTop];
				return 0;
			}
		case 97:
			{
				// Multiplies the level below by the top and, without popping, puts local object
				// slot 7 at the top level.
				intStack[stackTop - 2] *= intStack[stackTop - 1];
				objectStack[stackTop - 1] = objectStack[7];
				return 0;
			}
		case 98:
			{
				intResult = intStack[stackTop - 1];
				return 0;
			}
		case 99:
			{
				intStack[stackTop++] = 61;
				return 0;
			}
		case 100:
			{
				stackTop--;
				// Java uses only the low five bits of an int shift count, so [1,33] becomes [2].
				intStack[stackTop - 1] <<= intStack[stackTop];
				return 0;
			}
		case 101:
			{
				// Shifts the level below by the top's count and then overwrites the top with 23,
				// keeping the depth.
				intStack[stackTop - 2] <<= intStack[stackTop - 1];
				intStack[stackTop - 1] = 23;
				return 0;
			}
		case 102:
			{
				stackTop--;
				intStack[stackTop - 1] /= intStack[stackTop];
				return 0;
			}
		case 103:
			{
				stackTop--;
				// Unsigned shift fills with zeros from the left: [-1,28] becomes [15].
				intStack[stackTop - 1] >>>= intStack[stackTop];
				return 0;
			}
		case 104:
			{
				intStack[stackTop++] = 75;
				return 0;
			}
		case 105:
			{
				intStack[stackTop - 2] >>>= intStack[stackTop - 1];
				objectStack[stackTop - 1] = objectStack[7];
				return 0;
			}
		case 106:
			{
				intStack[stackTop++] = 88;
				return 0;
			}
		case 107:
			{
				intStack[stackTop++] = 22;
				return 0;
			}
		case 108:
			{
				objectStack[stackTop++] = objectStack[7];
				objectStack[stackTop++] = objectStack[8];
				return 0;
			}
		case 109:
			{
				int top = stackTop;
				stackTop = top - 2;
				// Pops two objects and compares references, not equals, so two distinct but equal
				// objects give 0.
				Object topA = objectStack[top - 2];
				objectStack[top - 2] = null;
				Object topB = objectStack[top - 1];
				objectStack[top - 1] = null;
				intResult = topA == topB ? 1 : 0;
				return 0;
			}
		case 110:
			{
				// Moves the top object into local slot 8 and puts slot 7's object in its place at
				// the same depth.
				int pos = stackTop - 1;
				Object value = objectStack[pos];
				objectStack[pos] = null;
				objectStack[8] = value;
				objectStack[pos] = objectStack[7];
				return 0;
			}
		case 111:
			{
				stackTop--;
				// Long comparison yields -1, 0 or 1 in the level that held the first operand.
				long topA = longStack[stackTop - 1];
				long topB = longStack[stackTop];
				intStack[stackTop - 1] = topA < topB ? -1 : topA == topB ? 0 : 1;
				return 0;
			}
		case 112:
			{
				intStack[stackTop] = 97;
				intStack[stackTop - 1] += intStack[stackTop];
				intStack[stackTop] = intStack[stackTop - 1];
				stackTop++;
				return 0;
			}
		case 113:
			{
				intStack[stackTop++] = 15;
				return 0;
			}
		case 114:
			{
				intStack[stackTop++] = 36;
				return 0;
			}
		case 115:
			{
				intStack[stackTop++] = 16;
				return 0;
			}
		case 116:
			{
				intStack[stackTop++] = 92;
				return 0;
			}
		case 117:
			{
				intStack[stackTop++] = 35;
				return 0;
			}
		default:
			return pc;
		}
		return 0;
	}

	public readCard(Object slot7, Object slot8) {
		// Every constructor sets only the locals it receives and leaves the stack empty with
		// readPos at -1, so operation 1 must run before any read operation.
		objectStack[7] = slot7;
		objectStack[8] = slot8;
		stackTop = 0;
		readPos = -1;
	}

	public readCard(Object slot7, Object slot8, Object slot9, Object slot10, long slot11, int slot13, Object slot14) {
		objectStack[7] = slot7;
		objectStack[8] = slot8;
		objectStack[9] = slot9;
		objectStack[10] = slot10;
		longStack[11] = slot11;
		intStack[13] = slot13;
		objectStack[14] = slot14;
		stackTop = 0;
		readPos = -1;
	}

	public readCard(Object slot7, Object slot8, Object slot9, Object slot10, long slot11) {
		objectStack[7] = slot7;
		objectStack[8] = slot8;
		objectStack[9] = slot9;
		objectStack[10] = slot10;
		longStack[11] = slot11;
		stackTop = 0;
		readPos = -1;
	}

	public readCard(Object slot7) {
		objectStack[7] = slot7;
		stackTop = 0;
		readPos = -1;
	}
}
