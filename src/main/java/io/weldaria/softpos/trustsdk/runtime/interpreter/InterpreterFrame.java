/*
 * Runs one stack-machine instruction per call against parallel eight-entry stacks that all share
 * one top index, so an int push and an object push use the same slot number. Callers set the
 * public registers operand and receiver before an instruction that reads them. They read flag or
 * accumulator after an instruction that writes them. The constructors seed the object slots and
 * leave the read cursor at -1, so opcode 4 must reposition it before a cursor instruction runs. A
 * nonzero return means the opcode was not handled here.
 */
package io.weldaria.softpos.trustsdk.runtime.interpreter;

/**
 * Operand-stack frame for a small interpreter. Slots 5 to 7 of the object
 * stack hold the constructor arguments; {@link #execute(int)} runs a single
 * opcode and returns 0, or the opcode itself when it is not handled here.
 */
public class InterpreterFrame {
  /**
   * Shares its index with the other stacks; slots 6 and 7 also act as registers, written by
   * opcodes 8 and 9 and read back by 11 and 15.
   */
  private final int[] intStack = new int[8];
  
  private final long[] longStack = new long[8];
  
  private final float[] floatStack = new float[8];
  
  private final double[] doubleStack = new double[8];
  
  /**
   * Opcodes 3, 7, 41, 44, 47 and 53 copy slots 5 to 7 but never pop them; opcode 40 nulls these
   * slots only when the top index is above them.
   */
  private final Object[] objectStack = new Object[8];
  
  /**
   * Pushed by opcode 1 and placed at slot 0 by the reset in opcode 40.
   */
  public Object receiver;
  
  /**
   * Points at the next free slot, so the top value sits at stackTop - 1 in whichever stack is in
   * use.
   */
  private int stackTop;
  
  /**
   * Cursor for opcodes 5 and 14, which read upward from the position opcode 4 sets; while it is
   * still -1, either opcode throws ArrayIndexOutOfBoundsException.
   */
  private int readIndex;
  
  /**
   * Input to opcode 6, which pushes it as an int, and to opcode 4, which uses it as the count of
   * slots to drop.
   */
  public int operand;
  
  public long tempLong;
  
  public float tempFloatA;
  
  public float tempFloatB;
  
  public double tempDoubleA;
  
  public double tempDoubleB;
  
  /**
   * Written by the test opcodes 10, 29 and 35 and by the cursor read in opcode 14; only 10 and 29
   * limit it to 0 or 1.
   */
  public int flag;
  
  public long scratchLong;
  
  /**
   * Receives an object moved off the stack by opcode 5 or 18.
   */
  public Object accumulator;
  
  /**
   * Handled opcodes return 0; any other value, including a negative one, is returned unchanged,
   * and opcode 0 also returns 0 through the default branch.
   */
  public int execute(int opcode) {
    switch (opcode) {
      default:
        return opcode;
      case 1:
        this.objectStack[this.stackTop++] = this.receiver;
        return 0;
      case 2:
        this.objectStack[--this.stackTop] = null;
        return 0;
      case 3:
        this.objectStack[this.stackTop++] = this.objectStack[5];
        return 0;
      case 4:
        // Drops operand slots without clearing them, then points the cursor at the first dropped
        // slot so opcode 5 takes them in push order; top 4 with operand 3 gives top 1 and cursor
        // 1.
        this.stackTop -= this.operand;
        this.readIndex = this.stackTop;
        return 0;
      case 5:
        this.accumulator = this.objectStack[this.readIndex];
        // Nulls each slot as it is taken, so the frame keeps no reference to it.
        this.objectStack[this.readIndex] = null;
        this.readIndex++;
        return 0;
      case 6:
        this.intStack[this.stackTop++] = this.operand;
        return 0;
      case 7:
        // replaces the top object with slot 6; the stack height is unchanged
        this.stackTop--;
        this.objectStack[this.stackTop] = null;
        this.objectStack[this.stackTop] = this.objectStack[6];
        this.stackTop++;
        return 0;
      case 8:
        this.stackTop--;
        this.intStack[6] = this.intStack[this.stackTop];
        return 0;
      case 9:
        this.stackTop--;
        this.intStack[7] = this.intStack[this.stackTop];
        return 0;
      case 10:
        this.stackTop--;
        // Pops an int and sets flag to 1 for any nonzero value, else 0.
        this.flag = (this.intStack[this.stackTop] != 0) ? 1 : 0;
        return 0;
      case 11:
        this.intStack[this.stackTop++] = this.intStack[6];
        return 0;
      case 12:
        this.intStack[this.stackTop++] = 1;
        return 0;
      case 13:
        this.intStack[this.stackTop++] = 0;
        return 0;
      case 14:
        this.flag = this.intStack[this.readIndex++];
        return 0;
      case 15:
        this.intStack[this.stackTop++] = this.intStack[7];
        return 0;
      case 16:
        this.intStack[this.stackTop++] = 2;
        this.intStack[this.stackTop++] = 2;
        return 0;
      case 17:
        this.stackTop--;
        // Pops the divisor and leaves the Java remainder, whose sign follows the dividend: [7, 3]
        // becomes [1], and [-7, 3] becomes [-1].
        this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
        return 0;
      case 18:
        this.accumulator = this.objectStack[this.stackTop - 1];
        this.objectStack[this.stackTop - 1] = null;
        return 0;
      case 19:
        // Leaves the switch for the final return 0 and changes nothing.
        break;
      case 20:
        this.intStack[this.stackTop++] = 2;
        break;
      case 21:
        // Writes 2 into the free slot above the top without pushing it, so the top is reduced mod
        // 2 in place.
        this.intStack[this.stackTop] = 2;
        this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
        return 0;
      case 22:
        // Stores the remainder of the two top ints and then drops both, so the result stays just
        // above the new top, and the object slot there is nulled.
        this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[this.stackTop - 1];
        this.stackTop -= 2;
        this.objectStack[this.stackTop] = null;
        return 0;
      case 23:
        this.intStack[this.stackTop++] = 55;
        return 0;
      case 24:
        this.stackTop--;
        // Adds the two top ints, duplicates the sum and pushes 128: [3, 4] becomes [7, 7, 128].
        this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
        this.stackTop++;
        this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
        this.intStack[this.stackTop] = 128;
        this.stackTop++;
        return 0;
      case 25:
        this.intStack[this.stackTop++] = 9;
        return 0;
      case 26:
        this.stackTop--;
        // Pops and adds: [3, 4] becomes [7].
        this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
        return 0;
      case 27:
        this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
        this.stackTop++;
        return 0;
      case 28:
        this.intStack[this.stackTop] = 128;
        // Reduces the top int mod 128 in place: 300 becomes 44, and -5 stays -5.
        this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
        return 0;
      case 29:
        this.stackTop--;
        // The inverse of opcode 10: flag is 1 only when the popped int is 0.
        this.flag = (this.intStack[this.stackTop] == 0) ? 1 : 0;
        return 0;
      case 30:
        this.intStack[this.stackTop] = 75;
        // Adds 75 to the top int in place, using the free slot above it as a scratch operand.
        this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
        return 0;
      case 31:
        this.intStack[this.stackTop++] = 128;
        return 0;
      case 32:
        this.objectStack[this.stackTop++] = null;
        return 0;
      case 33:
        Object array = this.objectStack[this.stackTop - 1];
        this.objectStack[this.stackTop - 1] = null;
        // Replaces the top object with the length of the int array it holds, at the same height; a
        // null value throws NullPointerException, and a value that is not an int[] throws
        // ClassCastException.
        this.intStack[this.stackTop - 1] = ((int[])array).length;
        return 0;
      case 34:
        this.intStack[this.stackTop++] = 83;
        return 0;
      case 35:
        this.stackTop--;
        // Unlike opcodes 10 and 29, it copies the popped value into flag unchanged.
        this.flag = this.intStack[this.stackTop];
        return 0;
      case 36:
        this.intStack[this.stackTop++] = 63;
        return 0;
      case 37:
        this.intStack[this.stackTop++] = 87;
        return 0;
      case 38:
        this.intStack[this.stackTop++] = 72;
        return 0;
      case 39:
        this.intStack[this.stackTop++] = 34;
        return 0;
      case 40:
        // Clears every object slot below the top, then restarts the stack with the receiver as its
        // only entry.
        for (int i = this.stackTop - 1; i >= 0; i--)
          this.objectStack[i] = null; 
        this.stackTop = 1;
        this.objectStack[0] = this.receiver;
        return 0;
      case 41:
        this.objectStack[this.stackTop++] = this.objectStack[7];
        return 0;
      case 42:
        this.intStack[this.stackTop++] = 115;
        return 0;
      case 43:
        // Duplicates the top and pushes 128, raising the height by two: [x] becomes [x, x, 128].
        this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
        this.stackTop++;
        this.intStack[this.stackTop++] = 128;
        return 0;
      case 44:
        this.objectStack[this.stackTop++] = this.objectStack[6];
        return 0;
      case 45:
        // The net effect is one pushed 0: both 2s are pushed, one is popped as the divisor, and 2
        // % 2 leaves 0.
        this.intStack[this.stackTop++] = 2;
        this.intStack[this.stackTop++] = 2;
        this.stackTop--;
        this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
        return 0;
      case 46:
        this.intStack[this.stackTop] = 49;
        this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
        return 0;
      case 47:
        this.objectStack[this.stackTop++] = this.objectStack[6];
        this.objectStack[this.stackTop++] = this.objectStack[7];
        return 0;
      case 48:
        this.intStack[this.stackTop++] = 37;
        return 0;
      case 49:
        this.intStack[this.stackTop] = 0;
        this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] / this.intStack[this.stackTop];
        return 0;
      case 50:
        this.intStack[this.stackTop++] = 27;
        return 0;
      case 51:
        this.intStack[this.stackTop++] = 97;
        return 0;
      case 52:
        this.intStack[this.stackTop] = 21;
        // Adds 21 to the top and duplicates it: [5] becomes [26, 26].
        this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
        this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
        this.stackTop++;
        return 0;
      case 53:
        this.objectStack[this.stackTop++] = this.objectStack[5];
        this.objectStack[this.stackTop++] = this.objectStack[6];
        return 0;
      case 54:
        this.intStack[this.stackTop++] = 57;
        this.intStack[this.stackTop++] = 0;
        return 0;
      case 55:
        this.stackTop--;
        // Pops the divisor and keeps the quotient truncated toward zero: [7, 2] becomes [3], and
        // [-7, 2] becomes [-3]; a zero divisor throws ArithmeticException.
        this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] / this.intStack[this.stackTop];
        return 0;
      case 56:
        this.intStack[this.stackTop++] = 1;
        return 0;
      case 57:
        this.intStack[this.stackTop++] = 11;
        return 0;
    } 
    return 0;
  }
  
  /**
   * Leaves object slot 7 null, so opcodes 41 and 47 push null in a frame built this way.
   */
  public InterpreterFrame(Object o0, Object o1) {
    this.objectStack[5] = o0;
    this.objectStack[6] = o1;
    this.stackTop = 0;
    this.readIndex = -1;
  }
  
  /**
   * Fills all of object slots 5 to 7.
   */
  public InterpreterFrame(Object o0, Object o1, Object o2) {
    this.objectStack[5] = o0;
    this.objectStack[6] = o1;
    this.objectStack[7] = o2;
    this.stackTop = 0;
    this.readIndex = -1;
  }
}
