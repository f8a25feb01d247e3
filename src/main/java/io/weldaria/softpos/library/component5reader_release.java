package io.weldaria.softpos.library;

/**
 * Small stack machine. Each call to {@link #execute(int)} runs one opcode on the
 * int and object stacks and returns 0, or returns the opcode itself if it is unknown.
 */
public class component5reader_release {
  /**
   * Shares the index stackTopB between int and object slots; more than 6 entries throws
   * ArrayIndexOutOfBoundsException.
   */
  private final int[] intStackB = new int[6];
  private final long[] longStackB = new long[6];
  private final float[] floatStackB = new float[6];
  private final double[] doubleStackB = new double[6];
  private final Object[] objectStackB = new Object[6];
  private int stackTopB;
  private int readIndexB;
  public component5reader_release(Object weightProof, Object patientID) {
    // Slots 4 and 5 keep the constructor arguments only while object pushes stay below depth 4.
    objectStackB[4] = weightProof;
    objectStackB[5] = patientID;
    stackTopB=0;
    // At -1, cases 4 and 10 throw until case 3 sets a read position.
    readIndexB=-1;
  }
  public Object objectInputB;
  public Object objectResultB;
  public int intRegisterB;
  public int truthFlagB;
  public long longRegisterC;
  public long longRegisterD;
  public float floatRegisterC;
  public float floatResult;
  public double doubleRegisterC;
  public double doubleRegisterD;

  /**
   * Returns 0 for a known opcode and the opcode for an unknown one; execute(0) returns 0 as well.
   */
  public int execute(int programCounterB
	  ) {

	switch (programCounterB) {
	
	  case 1:
		// PUSH object input
		objectStackB[stackTopB++] = objectInputB;
		return 0;
		
	  case 2:
		// PUSH object_local_object 5
		objectStackB[stackTopB++] = objectStackB[5];
		return 0;
	  case 3:
		// POP nInt
		stackTopB -= intRegisterB;
		// Leaves readIndexB at the lowest popped slot so cases 4 and 10 walk the popped values
		// upward.
		readIndexB = stackTopB;
		return 0;
		
	  case 4:
		// read object at readIndexB and clear its slot
		objectResultB = objectStackB[readIndexB++];
		// The slot is nulled after the read so the stack does not keep the object.
		objectStackB[readIndexB - 1] = null;
		return 0;
	  case 5:
		// PUSH i2i int_local_int a
		intStackB[stackTopB++] = intRegisterB;
		return 0;
		  
	  case 6:
		// POP, flag set if non-zero
		truthFlagB = intStackB[--stackTopB] == 0 ? 0: 1;
		
		return 0;
		
	  case 7:
		// POP nObj, flag set if non-null
		stackTopB -= 1;
		truthFlagB = objectStackB[stackTopB] == null ?0: 1;
		objectStackB[stackTopB]=null;
		
		return 0;
		
	  case 8:
		// PUSH i2i int_constant true
		intStackB[stackTopB++] = 1;
		return 0;
		
	  case 9:
		// PUSH i2i int_constant false
		intStackB[stackTopB++] = 0;
		return 0;
		
	  case 10:
		// read int at readIndexB
		truthFlagB = intStackB[readIndexB++];
		
		return 0;
		
	  case 11:
		// take top object without popping and clear its slot
		objectResultB = objectStackB[stackTopB - 1];
		// The depth is unchanged; only the slot's reference is moved to objectResultB.
		objectStackB[stackTopB - 1] = null;

		return 0;
		
	  case 12:
		// PUSH int_constant 2
		intStackB[stackTopB++] = 2;
		return 0;
		
	  case 13:
		// int_kernel b % c
		stackTopB--;
		intStackB[stackTopB - 1] = intStackB[stackTopB - 1] % intStackB[stackTopB];
		return 0;
		
	  case 14:
		// POP nObj
		stackTopB -= 1;
		objectStackB[stackTopB]=null;
		
		return 0;
		
	  case 15:
		// PUSH 2, int_kernel b % c
		intStackB[stackTopB++] = 2;
		stackTopB--;
		// % keeps the dividend's sign, so -3 gives -1, not 1.
		intStackB[stackTopB - 1] = intStackB[stackTopB - 1] % intStackB[stackTopB];
		return 0;
		
	  case 16:
		// PUSH 25, int_kernel b + c
		intStackB[stackTopB++] = 25;
		stackTopB--;
		intStackB[stackTopB - 1] = intStackB[stackTopB - 1] + intStackB[stackTopB];
		return 0;
		
	  case 17:
		// duplicate top, PUSH 128
		stackTopB++;
		// Depth grows by two: the copy and 128 are left for a later remainder step.
		intStackB[stackTopB - 1] = intStackB[stackTopB - 2];
		intStackB[stackTopB++] = 128;
		return 0;
		
	  case 18:
		// PUSH int_constant 55
		intStackB[stackTopB++] = 55;
		return 0;
		
	  case 19:
		// int_kernel b + c, duplicate the sum, PUSH 128
		stackTopB--;
		intStackB[stackTopB - 1] = intStackB[stackTopB - 1] + intStackB[stackTopB];
		stackTopB++;
		intStackB[stackTopB - 1] = intStackB[stackTopB - 2];
		// For 10 and 55 the stack ends 65, 65, 128.
		intStackB[stackTopB++] = 128;
		return 0;
		
	  case 20:
		// PUSH null, then replace it with its length as an int array
		objectStackB[stackTopB++] = null;
		Object popped = objectStackB[stackTopB - 1];
		objectStackB[stackTopB - 1] = null;
		intStackB[stackTopB - 1] = ((int[]) popped).length;
		stackTopB--;
		objectStackB[stackTopB] = null;
		return 0;
		
	  case 21:
		// PUSH int_constant 109
		intStackB[stackTopB++] = 109;
		return 0;
		
	  case 22:
		// int_kernel b + c
		stackTopB--;
		// int addition wraps past Integer.MAX_VALUE.
		intStackB[stackTopB - 1] = intStackB[stackTopB - 1] + intStackB[stackTopB];
		return 0;
		
	  case 23:
		// POP i2z
		truthFlagB = intStackB[--stackTopB];
		return 0;
		
	  case 24:
		// PUSH int_constant 53
		intStackB[stackTopB++] = 53;
		return 0;
		
	  case 25:
		// PUSH int_constant 6
		intStackB[stackTopB++] = 6;
		return 0;
		
	  case 26:
		// PUSH int_constant 43
		intStackB[stackTopB++] = 43;
		return 0;
		
	  case 27:
		// PUSH int_constant 26
		intStackB[stackTopB++] = 26;
		return 0;
		
	  case 28:
		// PUSH int_constant 48
		intStackB[stackTopB++] = 48;
		return 0;
		
	  case 29:
		// PUSH int_constant 7
		intStackB[stackTopB++] = 7;
		return 0;
		
	  case 30:
		// reset
	      for (int i = stackTopB-1; i >=0; i--) {
	    	  // Slots at or above the depth are left, so the constructor values stay unless the
	    	  // depth reached them.
	    	  objectStackB[i] = null;
	      }
	      stackTopB = 1;
	      objectStackB[0] = objectInputB;
	      return 0;
	
	  case 31:
		// PUSH object_local_object 4
		objectStackB[stackTopB++] = objectStackB[4];
		
		return 0;
		
	  case 32:
		// no-op
		break;
		
	  case 33:
		// PUSH int_constant 47
		intStackB[stackTopB++] = 47;
		break;
		
	  case 34:
		// duplicate top, PUSH 128, int_kernel b % c
		stackTopB++;
		// Keeps the original under its remainder: 300 becomes 300, 44.
		intStackB[stackTopB - 1] = intStackB[stackTopB - 2];
		intStackB[stackTopB++] = 128;
		stackTopB--;
		intStackB[stackTopB - 1] %= intStackB[stackTopB];
		return 0;
		
	  case 35:
		// PUSH 21, int_kernel b + c
		intStackB[stackTopB++] = 21;
		stackTopB--;
		intStackB[stackTopB - 1] = intStackB[stackTopB - 1] + intStackB[stackTopB];
		return 0;
		
	  case 36:
		// duplicate top
		stackTopB++;
		intStackB[stackTopB - 1] = intStackB[stackTopB - 2];
		return 0;
		
	  case 37:
		// PUSH 128, int_kernel b % c
		intStackB[stackTopB++] = 128;
		stackTopB--;
		// Unlike case 17, the 128 is consumed at once, so the depth stays the same.
		intStackB[stackTopB - 1] = intStackB[stackTopB - 1] % intStackB[stackTopB];
		return 0;
		
	  case 38:
		// PUSH java_jfi null
		objectStackB[stackTopB++] = null;
		return 0;
		
	  case 39:
		// PUSH int_constant 93
		intStackB[stackTopB++] = 93;
		return 0;
		
	  case 40:
		// PUSH int_constant 66
		intStackB[stackTopB++] = 66;
		return 0;
		
	  default:
		return programCounterB;
	}
	return 0;
  }
}
