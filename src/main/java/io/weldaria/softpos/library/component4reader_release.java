package io.weldaria.softpos.library;

/**
 * Small stack machine. Each call to {@link #execute(int)} runs one opcode on the
 * int and object stacks and returns 0, or returns the opcode itself if it is unknown.
 */
public class component4reader_release {
  /**
   * int and object stacks share one index, stackTop, so an int push also moves the next object
   * slot and the reverse; with 6 slots, a seventh entry throws ArrayIndexOutOfBoundsException.
   */
  private final int[] intStack = new int[6];
  private final long[] longStack = new long[6];
  private final float[] floatStack = new float[6];
  private final double[] doubleStack = new double[6];
  private final Object[] objectStack = new Object[6];
  private int stackTop;
  private int readIndex;
  public component4reader_release(Object inputMajority,
      Object smallSortedValues) {
    // Slots 4 and 5 hold the constructor arguments; an object push made at depth 4 or 5 writes
    // over them.
    objectStack[4] = inputMajority;
    objectStack[5] = smallSortedValues;
    stackTop=0;
    // Starts at -1, so cases 4 and 10 throw until case 3 has set it.
    readIndex=-1;
  }
  public Object objectInput;
  public Object objectResult;
  public int intRegisterA;
  public int truthFlag;
  public long longRegisterA;
  public long longRegisterB;
  public float floatRegisterA;
  public float floatRegisterB;
  public double doubleRegisterA;
  public double doubleRegisterB;
  /**
   * Returns 0 after a known opcode; opcode 0 also falls to default and returns 0.
   */
  public int execute(int programCounter
	  ) {
	switch (programCounter) {
	  
	  case 1:
		// PUSH object input
		objectStack[stackTop++] = objectInput;
		return 0;
		
	  case 2:
		// PUSH object_local_object 5
		objectStack[stackTop++] = objectStack[5];
		return 0;
	  case 3:
		// POP nInt
		stackTop -= intRegisterA;
		// Points at the lowest popped entry, so cases 4 and 10 read the popped values in push
		// order.
		readIndex = stackTop;
		return 0;
		
	  case 4:
		// read object at readIndex and clear its slot
		objectResult = objectStack[readIndex++];
		// Drops the stack's reference once the object is handed to objectResult.
		objectStack[readIndex - 1] = null;
		return 0;
	  case 5:
		// PUSH i2i int_local_int a
		intStack[stackTop++] = intRegisterA;
		return 0;
		  
	  case 6:
		// POP, flag set if non-zero
		truthFlag = intStack[--stackTop] == 0 ? 0: 1;
		
		return 0;
		
	  case 7:
		// POP nObj, flag set if non-null
		stackTop -= 1;
		truthFlag = objectStack[stackTop] == null ?0: 1;
		objectStack[stackTop]=null;
		
		return 0;
		
	  case 8:
		// PUSH i2i int_constant true
		intStack[stackTop++] = 1;
		return 0;
		
	  case 9:
		// PUSH i2i int_constant false
		intStack[stackTop++] = 0;
		return 0;
		
	  case 10:
		// read int at readIndex
		truthFlag = intStack[readIndex++];
		
		return 0;
		
	  case 11:
		// PUSH 2, PUSH 2, int_kernel b % c
		intStack[stackTop++] = 2;
		intStack[stackTop++] = 2;
		stackTop--;
		// 2 % 2 is 0, so the net effect is one 0 pushed.
		intStack[stackTop - 1] %= intStack[stackTop];
		return 0;
		
	  case 12:
		// POP nObj
		stackTop -= 1;
		objectStack[stackTop]=null;
		return 0;
		
	  case 13:
		// no-op
		break;
		
	  case 14:
		// take top object without popping and clear its slot
		objectResult = objectStack[stackTop - 1];
		objectStack[stackTop - 1] = null;
		break;
		
	  case 15:
		// PUSH 91, int_kernel b + c, then duplicate the sum
		intStack[stackTop++] = 91;
		stackTop--;
		intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
		stackTop++;
		// Leaves two copies of the sum; for a top of 10 the stack ends with 101, 101.
		intStack[stackTop - 1] = intStack[stackTop - 2];
		return 0;
		
	  case 16:
		// PUSH 128, int_kernel b % c
		intStack[stackTop++] = 128;
		stackTop--;
		// Java % keeps the dividend's sign: 300 gives 44 and -5 stays -5.
		intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
		return 0;
		
	  case 17:
		// PUSH int_constant 2
		intStack[stackTop++] = 2;
		return 0;
		
	  case 18:
		// POP, flag set if zero
		truthFlag = intStack[--stackTop] != 0 ? 0 : 1;
		return 0;
		
	  case 19:
		// int_kernel b % c
		stackTop--;
		intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
		return 0;
		
	  case 20:
		// PUSH 34, PUSH 0, int_kernel b / c
		intStack[stackTop++] = 34;
		intStack[stackTop++] = 0;
		stackTop--;
		intStack[stackTop - 1] /= intStack[stackTop];
		return 0;
		
	  case 21:
		// PUSH 73, int_kernel b + c
		intStack[stackTop++] = 73;
		stackTop--;
		// Plain int addition wraps on overflow.
		intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
		return 0;
		
	  case 22:
		// duplicate top, PUSH 128, int_kernel b % c
		stackTop++;
		// Keeps the original under its remainder; 300 becomes 300, 44.
		intStack[stackTop - 1] = intStack[stackTop - 2];
		intStack[stackTop++] = 128;
		stackTop--;
		intStack[stackTop - 1] %= intStack[stackTop];
		return 0;
		
	  case 23:
		// PUSH java_jfi null
		objectStack[stackTop++] = null;
		return 0;
		
	  case 24:
		// POP i2z
		truthFlag = intStack[--stackTop];
		return 0;
		
	  case 25:
		// PUSH int_constant 52
		intStack[stackTop++] = 52;
		return 0;
		
	  case 26:
		// PUSH int_constant 79
		intStack[stackTop++] = 79;
		return 0;
		
	  case 27:
		// PUSH int_constant 0
		intStack[stackTop++] = 0;
		return 0;
		
	  case 28:
		// PUSH int_constant 26
		intStack[stackTop++] = 26;
		return 0;
		
	  case 29:
		// PUSH int_constant 7
		intStack[stackTop++] = 7;
		return 0;
		
	  case 30:
		// PUSH int_constant 33
		intStack[stackTop++] = 33;
		return 0;
		
	  case 31:
		// PUSH int_constant 84
		intStack[stackTop++] = 84;
		return 0;
		
	  case 32:
		// PUSH int_constant 25
		intStack[stackTop++] = 25;
		return 0;
		
	  case 33:
	    // reset
	      for (int i = stackTop-1; i >=0; i--) {
	    	  objectStack[i] = null;
	      }
	      stackTop = 1;
	      objectStack[0] = objectInput;
	      return 0;
	    
	  case 34:
		// PUSH object_local_object 4
		objectStack[stackTop++] = objectStack[4];
		
		return 0;
		
	  case 35:
		// int_kernel b % c, then POP nObj
		stackTop--;
		// After the remainder, the next pop clears the object slot at that same index, so the
		// depth drops by two.
		intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
		stackTop--;
		objectStack[stackTop] = null;
		return 0;
		
	  case 36:
		// PUSH 123, int_kernel b + c
		intStack[stackTop++] = 123;
		stackTop--;
		intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
		return 0;
		
	  case 37:
		// PUSH 97, int_kernel b + c
		intStack[stackTop++] = 97;
		stackTop--;
		intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
		return 0;
		
	  case 38:
		// duplicate top
		stackTop++;
		intStack[stackTop - 1] = intStack[stackTop - 2];
		return 0;
		
	  case 39:
		// PUSH int_constant 128
		intStack[stackTop++] = 128;
		return 0;
		
	  case 40:
		// PUSH 2, int_kernel b % c
		intStack[stackTop++] = 2;
		stackTop--;
		intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
		return 0;
	
	  default:
		  
		return programCounter;
	}
	return 0;
  }


  }
