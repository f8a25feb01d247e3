/*
 * Runs a small stack machine, one opcode per call to execute, over a single object with parallel
 * typed stacks. Ints and objects share one stack pointer, so a slot holds whichever kind the last
 * opcode wrote there. The constructors put their arguments into object slots 4 to 6. Opcodes 5, 6,
 * 7, 28, 32, 46 and 49 copy those slots onto the stack. The flag field receives test results.
 * Opcode 2 must run before opcode 3 or 9, because frameBase starts at -1 and those two opcodes
 * read from it.
 */
package io.weldaria.softpos.kernelsdk;

public class readerVersion {

	/**
	 * Set by opcodes 9, 10, 21, 25 and 48: 1 or 0 for a test, or a raw int taken from the stack.
	 */
	public int flag;
	public Object accumulator;
	public Object input;
	/**
	 * Read by opcode 2 to drop a frame off the stack and pushed as an int by opcode 4.
	 */
	public int frameSize;
	public long lastLong;
	public double auxDouble;
	public float auxFloat;
	public double spareDouble;
	public long spareLong;
	public float spareFloat;
	/**
	 * Seven slots each, so a push past index 6 throws ArrayIndexOutOfBoundsException; an object
	 * push at 4 to 6 overwrites a constructor argument.
	 */
	private final int[] intStack = new int[7];
	private final long[] longStack = new long[7];
	private final float[] floatStack = new float[7];
	private final double[] doubleStack = new double[7];
	private final Object[] objectStack = new Object[7];
	/**
	 * Index of the next free slot in every typed stack at once; popping an int also pops the
	 * object position at that index.
	 */
	private int stackPointer;
	private int frameBase;

	// Runs one stack-machine instruction; returns 0 when handled, otherwise the opcode itself.
	public int execute(int opcode) {
		switch (opcode) {
	    case 1: {
	        objectStack[stackPointer++] = input;
	        break;
	    }
	    case 2: {
			// Lowers the pointer by frameSize and starts the frame at the new top, so opcodes 3
			// and 9 read upward from the dropped entries.
			frameBase = stackPointer -= frameSize;
	        break;
	    }
	    case 3: {
	        Object v = objectStack[frameBase];
	        // Clears the slot while taking it, so the machine holds no reference once the value
	        // moves to the accumulator.
	        objectStack[frameBase++] = null;
	        accumulator = v;
	        break;
	    }
	    case 4: {
	        intStack[stackPointer++] = frameSize;
	        break;
	    }
	    case 5: {
	        int sp = stackPointer - 1;
	        objectStack[sp] = null;
	        objectStack[sp] = objectStack[4];
	        break;
	    }
	    case 6: {
	        int sp = stackPointer - 1;
	        objectStack[sp] = null;
	        objectStack[sp] = objectStack[5];
	        break;
	    }
	    case 7: {
	        objectStack[stackPointer++] = objectStack[4];
	        break;
	    }
	    case 8: {
	        // Duplicates the top object into the next free slot.
	        objectStack[stackPointer] = objectStack[stackPointer - 1];
	        stackPointer++;
	        break;
	    }
	    case 9: {
	        flag = intStack[frameBase++];
	        break;
	    }
	    case 10: {
	        int sp = (stackPointer--) - 1;
	        Object v = objectStack[sp];
	        objectStack[sp] = null;
	        flag = (v != null ? 1 : 0);
	        break;
	    }
	    case 11: {
	        objectStack[--stackPointer] = null;
	        break;
	    }
	    case 12: {
	        intStack[stackPointer++] = 2;
	        intStack[stackPointer++] = 2;
	        stackPointer--;
	        // Net effect is pushing 2 % 2, which is 0; opcodes 13 then 14 do the same in two
	        // steps.
	        intStack[stackPointer - 1] = (intStack[stackPointer - 1] % intStack[stackPointer]);
	        break;
	    }
	    case 13: {
	        intStack[stackPointer++] = 2;
	        intStack[stackPointer++] = 2;
	        break;
	    }
	    case 14: {
	        stackPointer--;
	        intStack[stackPointer - 1] = (intStack[stackPointer - 1] % intStack[stackPointer]);
	        break;
	    }
	    case 15: {
	        break;
	    }
	    case 16: {
	        // Unlike opcode 10, the pointer stays put, so the cleared slot still counts as
	        // occupied.
	        Object v = objectStack[stackPointer - 1];
	        objectStack[stackPointer - 1] = null;
	        accumulator = v;
	        break;
	    }
	    case 17: {
	        intStack[stackPointer++] = 107;
	        break;
	    }
	    case 18: {
	        stackPointer--;
	        intStack[stackPointer - 1] = (intStack[stackPointer - 1] + intStack[stackPointer]);
	        break;
	    }
	    case 19: {
	        // Keeps x and pushes x % 128, for example 300 becomes 300, 44; opcode 23 followed by
	        // 14 gives the same result.
	        intStack[stackPointer] = intStack[stackPointer - 1];
	        stackPointer++;
	        intStack[stackPointer++] = 128;
	        stackPointer--;
	        intStack[stackPointer - 1] = (intStack[stackPointer - 1] % intStack[stackPointer]);
	        break;
	    }
	    case 20: {
	        intStack[stackPointer++] = 2;
	        break;
	    }
	    case 21: {
	        int sp = (stackPointer--) - 1;
	        flag = (intStack[sp] != 0 ? 1 : 0);
	        break;
	    }
	    case 22: {
	        intStack[stackPointer++] = 65;
	        break;
	    }
	    case 23: {
	        intStack[stackPointer] = intStack[stackPointer - 1];
	        stackPointer++;
	        intStack[stackPointer++] = 128;
	        break;
	    }
	    case 24: {
	        // Replaces the top int with its remainder mod 2, for example 7 becomes 1.
	        intStack[stackPointer++] = 2;
	        {
	            int tmp = --stackPointer;
	            intStack[tmp - 1] = intStack[tmp - 1] % intStack[tmp];
	        }
	        break;
	    }
	    case 25: {
	        flag = intStack[--stackPointer];
	        break;
	    }
	    case 26: {
	        intStack[stackPointer++] = 1;
	        break;
	    }
	    case 27: {
	        intStack[stackPointer++] = 0;
	        break;
	    }
	    case 28: {
	        objectStack[stackPointer++] = objectStack[6];
	        break;
	    }
	    case 29: {
	        {
				stackPointer--;
	            // Pops twice: the int remainder lands one slot down, and then the object slot at
	            // that position is cleared and popped.
	            intStack[stackPointer - 1] = (intStack[stackPointer - 1] % intStack[stackPointer]);
				objectStack[--stackPointer] = null;
	        }
	        break;
	    }
	    case 30: {
	        intStack[stackPointer++] = 29;
	        // Adds 29 to the int below the pushed 29 and copies the sum over the 29, so 5 becomes
	        // 34, 34; opcode 38 does the same with 23.
	        intStack[stackPointer - 2] = (intStack[stackPointer - 2] + intStack[stackPointer - 1]);
	        intStack[stackPointer - 1] = intStack[stackPointer - 2];
	        break;
	    }
	    case 31: {
	        intStack[stackPointer++] = 128;
	        break;
	    }
	    case 32: {
	        objectStack[stackPointer++] = objectStack[4];
	        objectStack[stackPointer++] = objectStack[5];
	        objectStack[stackPointer++] = objectStack[6];
	        break;
	    }
	    case 33: {
	        intStack[stackPointer++] = 113;
	        break;
	    }
	    case 34: {
	        // Pops b, stores a + b, then duplicates it, so 3, 4 becomes 7, 7.
	        stackPointer--;
	        intStack[stackPointer - 1] = (intStack[stackPointer - 1] + intStack[stackPointer]);
	        intStack[stackPointer] = intStack[stackPointer - 1];
	        stackPointer++;
	        break;
	    }
	    case 35: {
	        intStack[stackPointer++] = 128;
	        stackPointer--;
	        intStack[stackPointer - 1] = (intStack[stackPointer - 1] % intStack[stackPointer]);
	        break;
	    }
	    case 36: {
	        intStack[stackPointer++] = 22;
	        break;
	    }
	    case 37: {
	        {
				intStack[stackPointer++] = 0;
				stackPointer--;
	            intStack[stackPointer - 1] = (intStack[stackPointer - 1] / intStack[stackPointer]);
				objectStack[--stackPointer] = null;
	        }
	        break;
	    }
	    case 38: {
	        intStack[stackPointer++] = 23;
	        intStack[stackPointer - 2] = (intStack[stackPointer - 2] + intStack[stackPointer - 1]);
	        intStack[stackPointer - 1] = intStack[stackPointer - 2];
	        break;
	    }
	    case 39: {
	        objectStack[stackPointer++] = null;
	        break;
	    }
	    case 40: {
	        Object v = objectStack[stackPointer - 1];
	        objectStack[stackPointer - 1] = null;
	        // Turns the top object into its int length at the same index; it throws
	        // ClassCastException unless the object is an int[], and NullPointerException on null.
	        intStack[stackPointer - 1] = ((int[]) v).length;
	        break;
	    }
	    case 41: {
	        intStack[stackPointer++] = 10;
	        break;
	    }
	    case 42: {
	        intStack[stackPointer++] = 74;
	        break;
	    }
	    case 43: {
	        intStack[stackPointer++] = 5;
	        break;
	    }
	    case 44: {
	        intStack[stackPointer++] = 14;
	        break;
	    }
	    case 45: {
	        // Clears every object slot below the pointer, including the constructor slots 4 to 6
	        // when the pointer is past them, and then restarts with input alone at slot 0.
	        for (int i = (stackPointer - 1); i >= 0; i--) {
	            objectStack[i] = null;
	        }
	        stackPointer = 1;
	        objectStack[0] = input;
	        break;
	    }
	    case 46: {
	        objectStack[stackPointer++] = objectStack[5];
	        break;
	    }
	    case 47: {
	        intStack[stackPointer++] = 53;
	        break;
	    }
	    case 48: {
	        int sp = (stackPointer--) - 1;
	        // The inverse of opcode 21: it pops an int and sets flag to 1 only when that int is 0.
	        flag = (intStack[sp] != 0 ? 0 : 1);
	        break;
	    }
	    case 49: {
	        objectStack[stackPointer++] = objectStack[4];
	        objectStack[stackPointer++] = objectStack[5];
	        break;
	    }
	    case 50: {
	        intStack[stackPointer++] = 55;
	        intStack[stackPointer++] = 0;
	        stackPointer--;
	        intStack[stackPointer - 1] = (intStack[stackPointer - 1] / intStack[stackPointer]);
	        break;
	    }
	    case 51: {
	        intStack[stackPointer++] = 48;
	        break;
	    }
	    case 52: {
	        intStack[stackPointer++] = 84;
	        break;
	    }
			default:
				return opcode;
		}
		return 0;
	}
	public readerVersion(Object param4, Object param5, Object param6) {
		objectStack[4] = param4;
		objectStack[5] = param5;
		objectStack[6] = param6;
		stackPointer = 0;
		// A value of -1 marks that no frame exists yet; opcode 2 assigns a real base.
		frameBase = -1;
	}
	/**
	 * Leaves slot 6 null, so opcodes 28 and 32 push null for this instance.
	 */
	public readerVersion(Object param4, Object param5) {
		objectStack[4] = param4;
		objectStack[5] = param5;
		stackPointer = 0;
		frameBase = -1;
	}
}
