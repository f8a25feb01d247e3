/*
 * Implements a small stack machine whose state is five parallel typed arrays of eleven cells
 * sharing one index, stackTop, so a push to the int array and a push to the object array both
 * advance the same pointer. The constructors seed object cells 5 to 8 (and 10) and int cell 9 as
 * fixed slots, start stackTop at 0 and basePointer at -1. The caller then feeds execute one
 * instruction number at a time, reading flag or result between calls. Stack cells and slots live
 * in the same arrays, so slots 5 and up keep their contents only while stackTop stays below 5.
 */
package io.weldaria.softpos.kernelsdk;

public class isNfcSupported
{
	/**
	 * Written by instructions 3 and 7, which hand an object cell out to the caller.
	 */
	public Object result;

	public long tempLong;

	/**
	 * Pushed by instruction 4, and placed in cell 0 by instruction 30 when the stack is reset.
	 */
	public Object initialValue;

	public double scratchDouble;

	public float scratchFloatA;

	public float scratchFloatB;

	/**
	 * Number of cells instruction 2 drops from the stack; instruction 9 pushes it as an int.
	 */
	public int frameSize;

	/**
	 * Condition or value output for the caller, set by instructions 13, 15, 17, 27, 67, 71 and 82.
	 */
	public int flag;

	public long savedLong;

public double doubleTemp;

	private final int[] intStack = new int[11];

	private final long[] longStack = new long[11];

	private final float[] floatStack = new float[11];

	private final double[] doubleStack = new double[11];

	private final Object[] objectStack = new Object[11];

	/**
	 * Next free cell; the top value sits at stackTop - 1.
	 */
	private int stackTop;

	/**
	 * Starts at -1 in every constructor and is set by instruction 2; instructions 3 and 13 read
	 * the cell it names and then advance it by one.
	 */
	private int basePointer;

	// Runs one stack-machine instruction; returns 0 when handled, otherwise the instruction itself.
	public int execute(int instruction)
{
switch (instruction)
{
	case 1:
	
		objectStack[stackTop++] = objectStack[5];
		return 0;
	
	case 2:
	
		stackTop -= frameSize;
basePointer = stackTop;
		return 0;
	
	case 3:
	
		// Clears the consumed object cell, which basePointer now sits just past.
		result = objectStack[basePointer++];
objectStack[basePointer - 1] = null;
		return 0;
	
	case 4:
	
		objectStack[stackTop++] = initialValue;
		return 0;
	
	case 5:
	
		intStack[stackTop++] = 2;
		return 0;
	
	case 6:
	
		intStack[stackTop] = 2;
// Leaves the top int mod 2 in its cell, then lowers stackTop past it and clears that object cell;
// for example 7 becomes 1, which then sits just above the new top.
intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
objectStack[--stackTop] = null;
		return 0;
	
	case 7:
	
		// Copies the top object out without popping: stackTop is unchanged but the cell is
		// cleared.
		result = objectStack[stackTop - 1];
objectStack[stackTop - 1] = null;
		return 0;
	
	case 8:
	
		return 0;
	
	case 9:
	
		intStack[stackTop++] = frameSize;
		return 0;
	
	case 10:
	
		intStack[stackTop++] = 33;
		return 0;
	
	case 11:
	
		// Both top cells end up holding the sum; for example 3 and 4 become 7 and 7.
		intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
intStack[stackTop - 1] = intStack[stackTop - 2];
		return 0;
	
	case 12:
	
		// Uses the free cell above the top as scratch for the divisor, so stackTop does not move;
		// for example 300 becomes 44, while Java's % keeps the sign, so -5 stays -5.
		intStack[stackTop] = 128;
intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
		return 0;
	
	case 13:
	
		flag = intStack[basePointer++];
		return 0;
	
	case 14:
	
		stackTop--;
// Pops the divisor and replaces the value below with the remainder.
intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
		return 0;
	
	case 15:
	
		// Sets flag to 1 when the popped int is zero and 0 otherwise; instruction 17 gives the
		// reverse.
		flag = intStack[--stackTop] != 0 ? 0 : 1;
		return 0;
	
	case 16:
	
		// Adds 65 to the top and duplicates it; for example 1 becomes 66 and 66.
		intStack[stackTop] = 65;
intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
intStack[stackTop] = intStack[stackTop - 1];
stackTop++;
		return 0;
	
	case 17:
	
		flag = intStack[--stackTop] == 0 ? 0 : 1;
		return 0;
	
	case 18:
	
		// Pushes the single value 2 % 2, which is 0; the cell above is only scratch.
		intStack[stackTop] = 2;
intStack[stackTop + 1] = 2;
intStack[stackTop] = intStack[stackTop] % intStack[stackTop + 1];
stackTop++;
		return 0;
	
	case 19:
	
		objectStack[--stackTop] = null;
		return 0;
	
	case 20:
	
		intStack[stackTop++] = 63;
		return 0;
	
	case 21:
	
		// Adds the two top cells as instruction 11 does, then pushes 128 so that instruction 14
		// can reduce the sum mod 128.
		intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
intStack[stackTop - 1] = intStack[stackTop - 2];
intStack[stackTop++] = 128;
		return 0;
	
	case 22:
	
		objectStack[stackTop++] = null;
		return 0;
	
	case 23:
	
		intStack[stackTop++] = 115;
		return 0;
	
	case 24:
	
		stackTop--;
intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
		return 0;
	
	case 25:
	
		// Duplicates the top int.
		intStack[stackTop] = intStack[stackTop - 1];
stackTop++;
		return 0;
	
	case 26:
	
		intStack[stackTop++] = 128;
		return 0;
	
	case 27:
	
		flag = intStack[--stackTop];
		return 0;
	
	case 28:
	
		intStack[stackTop++] = 81;
		return 0;
	
	case 29:
	
		intStack[stackTop++] = 17;
		return 0;
	
	case 30:
	
		// Clears every object cell below stackTop, then leaves a one-cell stack holding
		// initialValue; int cells keep their old contents.
		for(int i = stackTop-1;i>=0;i--)
					{
						objectStack[i] = null;
					}
stackTop = 1;
objectStack[0] = initialValue;
		return 0;
	
	case 31:
	
		// Adds 89 to the top in place; stackTop does not move.
		intStack[stackTop] = 89;
intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
		return 0;
	
	case 32:
	
		intStack[stackTop++] = 109;
		return 0;
	
	case 33:
	
		// Pushes top mod 128 while keeping the original below; for example 200 becomes 200 and 72.
		intStack[stackTop] = intStack[stackTop - 1];
intStack[stackTop + 1] = 128;
intStack[stackTop] = intStack[stackTop] % intStack[stackTop + 1];
stackTop++;
		return 0;
	
	case 34:
	
		// Pops the divisor, computes the remainder, then lowers stackTop past the result as
		// instruction 6 does.
		stackTop--;
intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
objectStack[--stackTop] = null;
		return 0;
	
	case 35:
	
		intStack[stackTop++] = 123;
		return 0;
	
	case 36:
	
		intStack[stackTop] = 2;
intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
		return 0;
	
	case 37:
	
		intStack[stackTop++] = 65;
		return 0;
	
	case 38:
	
		intStack[stackTop] = 45;
intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
intStack[stackTop] = intStack[stackTop - 1];
stackTop++;
		return 0;
	
	case 39:
	
		intStack[stackTop++] = 7;
		return 0;
	
	case 40:
	
		intStack[stackTop++] = 1;
		return 0;
	
	case 41:
	
		intStack[stackTop++] = 0;
		return 0;
	
	case 42:
	
		intStack[stackTop] = 109;
intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
		return 0;
	
	case 43:
	
		// Pushes the references held in slots 6, 7 and 8, in that order.
		objectStack[stackTop++] = objectStack[6];
objectStack[stackTop++] = objectStack[7];
objectStack[stackTop++] = objectStack[8];
		return 0;
	
	case 44:
	
		intStack[stackTop++] = 77;
		return 0;
	
	case 45:
	{
		objectStack[stackTop++] = null;
Object array = objectStack[stackTop - 1];
objectStack[stackTop - 1] = null;
intStack[stackTop - 1] = ((int[]) array).length;
stackTop--;
objectStack[stackTop] = null;
		return 0;
	}
	
	case 46:
	
		intStack[stackTop++] = 59;
		return 0;
	
	case 47:
	
		intStack[stackTop++] = 71;
		return 0;
	
	case 48:
	
		// Pushes int slot 9 and then 1, so a following instruction 49 keeps only the lowest bit;
		// for example 6 & 1 gives 0.
		intStack[stackTop++] = intStack[9];
intStack[stackTop++] = 1;
		return 0;
	
	case 49:
	
		stackTop--;
intStack[stackTop - 1] = intStack[stackTop - 1] & intStack[stackTop];
		return 0;
	
	case 50:
	{
		// Pops an object into slot 6; instructions 52 and 54 do the same for slots 7 and 8.
		Object value = objectStack[--stackTop];
objectStack[stackTop] = null;
objectStack[6] = value;
		return 0;
	}
	
	case 51:
	
		// Pushes slot 9 AND 2 in one step; for example 6 gives 2, and instruction 53 masks with 4
		// the same way.
		intStack[stackTop] = intStack[9];
intStack[stackTop + 1] = 2;
intStack[stackTop] = intStack[stackTop] & intStack[stackTop + 1];
stackTop++;
		return 0;
	
	case 52:
	{
		Object value = objectStack[--stackTop];
objectStack[stackTop] = null;
objectStack[7] = value;
		return 0;
	}
	
	case 53:
	
		intStack[stackTop] = intStack[9];
intStack[stackTop + 1] = 4;
intStack[stackTop] = intStack[stackTop] & intStack[stackTop + 1];
stackTop++;
		return 0;
	
	case 54:
	{
		Object value = objectStack[--stackTop];
objectStack[stackTop] = null;
objectStack[8] = value;
		return 0;
	}
	
	case 55:
	
		objectStack[stackTop++] = objectStack[5];
objectStack[stackTop++] = objectStack[6];
objectStack[stackTop++] = objectStack[7];
		return 0;
	
	case 56:
	
		objectStack[stackTop++] = objectStack[8];
		return 0;
	
	case 57:
	
		intStack[stackTop++] = 107;
		return 0;
	
	case 58:
	
		intStack[stackTop] = 37;
intStack[stackTop + 1] = 0;
stackTop++;
intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
		return 0;
	
	case 59:
	
		intStack[stackTop++] = 14;
		return 0;
	
	case 60:
	
		intStack[stackTop++] = 3;
		return 0;
	
	case 61:
	
		intStack[stackTop++] = 30;
		return 0;
	
	case 62:
	
		intStack[stackTop++] = 98;
		return 0;
	
	case 63:
	
		// Takes two cells: an int 1 and a null object in the cell above it.
		intStack[stackTop++] = 1;
objectStack[stackTop++] = null;
		return 0;
	
	case 64:
	
		intStack[stackTop++] = 41;
		return 0;
	
	case 65:
	
		intStack[stackTop++] = 87;
		return 0;
	
	case 66:
	
		intStack[stackTop] = 0;
intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
objectStack[--stackTop] = null;
		return 0;
	
	case 67:
	{
		Object value = objectStack[--stackTop];
objectStack[stackTop] = null;
// Sets flag to 1 only when the popped object is null.
flag = value != null ? 0 : 1;
		return 0;
	}
	
	case 68:
	
		intStack[stackTop] = 31;
intStack[stackTop - 1] = intStack[stackTop - 1] * intStack[stackTop];
		return 0;
	
	case 69:
	
		// Leaves the sum in the second cell and 31 on top, ready for instruction 70; for example 2
		// and 5 become 7 and 31, then 217.
		intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[stackTop - 1];
intStack[stackTop - 1] = 31;
		return 0;
	
	case 70:
	
		stackTop--;
intStack[stackTop - 1] = intStack[stackTop - 1] * intStack[stackTop];
		return 0;
	
	case 71:
	
		// Copies the top int into flag without popping it.
		flag = intStack[stackTop - 1];
		return 0;
	
	case 72:
	
		intStack[stackTop++] = 2;
intStack[stackTop++] = 2;
		return 0;
	
	case 73:
	
		intStack[stackTop] = 1;
intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
		return 0;
	
	case 74:
	
		intStack[stackTop++] = 113;
		return 0;
	
	case 75:
	
		intStack[stackTop++] = 45;
		return 0;
	
	case 76:
	
		// Duplicates the top and then pushes 128, ready for instruction 14 to reduce the copy mod
		// 128.
		intStack[stackTop] = intStack[stackTop - 1];
stackTop++;
intStack[stackTop++] = 128;
		return 0;
	
	case 77:
	
		intStack[stackTop++] = 3;
		return 0;
	
	case 78:
	
		stackTop--;
// Pops b and replaces a with a - b, with a being the value below.
intStack[stackTop - 1] = intStack[stackTop - 1] - intStack[stackTop];
		return 0;
	
	case 79:
	
		intStack[stackTop++] = 36;
		return 0;
	
	case 80:
	
		intStack[stackTop++] = 66;
		return 0;
	
	case 81:
	
		objectStack[stackTop++] = objectStack[5];
objectStack[stackTop++] = objectStack[6];
		return 0;
	
	case 82:
	{
		stackTop -= 2;
Object first = objectStack[stackTop];
objectStack[stackTop] = null;
Object second = objectStack[stackTop + 1];
objectStack[stackTop + 1] = null;
// Compares references by identity, not equals; flag is 1 only when both popped cells hold the same
// object or both are null.
flag = first != second ? 0 : 1;
		return 0;
	}
	
	case 83:
	
		objectStack[stackTop++] = objectStack[6];
		return 0;
	
	case 84:
	
		intStack[stackTop] = 35;
intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
		return 0;
	
	case 85:
	
		intStack[stackTop] = 1;
intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
intStack[stackTop] = intStack[stackTop - 1];
stackTop++;
		return 0;
	
	case 86:
	
		intStack[stackTop++] = 0;
		return 0;
	
	case 87:
	
		stackTop--;
// Integer division truncates toward zero, so -7 / 2 gives -3.
intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
		return 0;
	
	case 88:
	
		intStack[stackTop++] = 31;
		return 0;
	
	case 89:
	
		intStack[stackTop++] = 86;
		return 0;
	
	case 90:
	
		intStack[stackTop++] = 44;
		return 0;
	
	case 91:
	
		intStack[stackTop++] = 4;
		return 0;
	
	case 92:
	
		intStack[stackTop++] = 20;
		return 0;
	
	case 93:
	
		intStack[stackTop++] = 99;
		return 0;
		}
// Numbers outside 1 to 93 come back unchanged; 0 also comes back as 0, just as a handled
// instruction does.
return instruction;
}

	/**
	 * Int slot 9 is the value that instructions 48, 51 and 53 mask; the shorter constructors leave
	 * it 0 and their unset object slots null.
	 */
	public isNfcSupported(Object slot5, Object slot6, Object slot7, Object slot8, int intSlot9, Object slot10)
{
objectStack[5] = slot5;
objectStack[6] = slot6;
objectStack[7] = slot7;
objectStack[8] = slot8;
intStack[9] = intSlot9;
objectStack[10] = slot10;
stackTop = 0;
basePointer =  - 1;

}

	public isNfcSupported(Object slot5, Object slot6, Object slot7, Object slot8)
{
objectStack[5] = slot5;
objectStack[6] = slot6;
objectStack[7] = slot7;
objectStack[8] = slot8;
stackTop = 0;
basePointer =  - 1;

}

	public isNfcSupported(Object slot5)
{
objectStack[5] = slot5;
stackTop = 0;
basePointer =  - 1;

}

	public isNfcSupported(Object slot5, Object slot6)
{
objectStack[5] = slot5;
objectStack[6] = slot6;
stackTop = 0;
basePointer =  - 1;

}

}
