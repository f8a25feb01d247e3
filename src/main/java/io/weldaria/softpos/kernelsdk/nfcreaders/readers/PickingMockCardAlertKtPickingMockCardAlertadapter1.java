/*
 * Runs one opcode per call to execute on five parallel fixed-size stacks that share a single top
 * index, stackTop, so pushing onto the int stack also moves the object stack's top. The
 * constructors place up to three arguments in object slots 4 to 6, and opcodes 3, 7, 13, 36 and 41
 * copy them onto the stack. The public fields carry values in and out: input, tempInt, result and
 * condition. Opcode 4 must set pc before opcodes 5 or 21 read from it.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} works on the operand stacks.
 * Unknown opcodes are returned unchanged, handled ones return 0.
 */
public class PickingMockCardAlertKtPickingMockCardAlertadapter1 {

  /**
   * Starts at -1, so running opcode 5 or 21 before opcode 4 indexes slot -1 and throws
   * ArrayIndexOutOfBoundsException.
   */
  private int pc;
  /**
   * Shared by every stack array, so a value pushed on one stack and one pushed on another land at
   * the same index.
   */
  private int stackTop;
  public Object input;
  public Object result;
  public int tempInt;
  public int condition;
  public long tempLong;
  public long savedLong;
  public float tempFloat;
  public float savedFloat;
  public double tempDouble;
  public double savedDouble;
  /**
   * Seven slots per stack, so any push past index 6 throws ArrayIndexOutOfBoundsException.
   */
  private final int[] intStack = new int[7];
  private final long[] longStack = new long[7];
  private final float[] floatStack = new float[7];
  private final double[] doubleStack = new double[7];
  private final Object[] objectStack = new Object[7];

  public PickingMockCardAlertKtPickingMockCardAlertadapter1(Object context, Object param, Object extra) {
    this.objectStack[4] = context;
    this.objectStack[5] = param;
    this.objectStack[6] = extra;
    this.stackTop = 0;
    this.pc = -1;
  }

  /**
   * Leaves object slot 6 null, so opcode 36 pushes null when this constructor is used.
   */
  public PickingMockCardAlertKtPickingMockCardAlertadapter1(Object context, Object param) {
    this.objectStack[4] = context;
    this.objectStack[5] = param;
    this.stackTop = 0;
    this.pc = -1;
  }

  /**
   * Returns 0 for a handled opcode and the opcode itself otherwise, so a caller can tell the two
   * apart except for opcode 0, which reaches the default branch and still returns 0.
   */
  public int execute(int bytecode) {
    switch (bytecode) {
      case 1:
        this.objectStack[this.stackTop++] = this.input;
        break;
      case 2:
        this.objectStack[--this.stackTop] = null;
        break;
      case 3:
        this.objectStack[this.stackTop++] = this.objectStack[4];
        break;
      case 4:
        // Drops tempInt entries and marks the new top as the start of a frame, for example
        // stackTop 5 with tempInt 2 gives pc 3.
        this.stackTop -= this.tempInt;
        this.pc = this.stackTop;
        break;
      case 5:
        // Takes the frame entry at pc into result and advances pc, so repeated calls read the
        // frame in push order.
        this.result = this.objectStack[this.pc];
        this.objectStack[this.pc++] = null;
        break;
      case 6:
        this.intStack[this.stackTop++] = this.tempInt;
        break;
      case 7:
        this.objectStack[--this.stackTop] = null;
        this.objectStack[this.stackTop++] = this.objectStack[5];
        break;
      case 8:
        // The left index is evaluated before the increment, so slot s receives a copy of slot s-1
        // and the top object is duplicated.
        this.objectStack[this.stackTop] = this.objectStack[this.stackTop++ - 1];
        break;
      case 9:
        this.condition = this.objectStack[--this.stackTop] == null ? 0 : 1;
        this.objectStack[this.stackTop] = null;
        break;
      case 10:
        this.objectStack[this.stackTop++] = null;
        break;
      case 11: {
        Object value = this.objectStack[--this.stackTop];
        this.objectStack[this.stackTop] = null;
        // Pops the top object and stores it in slot 5, so later opcodes 7, 13 and 41 push this
        // value instead of the constructor argument.
        this.objectStack[5] = value;
        break;
      }
      case 12:
        // Copies the top object into result and clears that slot, but stackTop does not move.
        this.result = this.objectStack[this.stackTop - 1];
        this.objectStack[this.stackTop - 1] = null;
        break;
      case 13:
        this.objectStack[this.stackTop++] = this.objectStack[5];
        break;
      case 14:
        this.intStack[this.stackTop++] = 2;
        break;
      case 15:
        this.intStack[this.stackTop] = 2;
        // Writes 2 just above the top and reduces the top in place, for example 7 becomes 1 and
        // the depth does not change.
        this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
        break;
      case 16:
        // Net effect is one push of 0, since 2 % 2 is stored in the new top slot.
        this.intStack[this.stackTop] = 2;
        this.stackTop++;
        this.intStack[this.stackTop] = 2;
        this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
        break;
      case 17:
        break;
      case 18:
        // Pops the divisor and leaves the remainder as the new top, for example 9 and 4 become 1.
        this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[--this.stackTop];
        break;
      case 19:
        this.intStack[this.stackTop] = 67;
        this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
        break;
      case 20:
        // Pushes a copy of the top reduced modulo 128, for example 300 becomes 300 and 44.
        this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
        this.stackTop++;
        this.intStack[this.stackTop] = 128;
        this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
        break;
      case 21:
        this.condition = this.intStack[this.pc++];
        break;
      case 22:
        // Pops an int and sets condition to 1 for any nonzero value; opcode 27 gives the inverse.
        this.condition = this.intStack[--this.stackTop] == 0 ? 0 : 1;
        break;
      case 23:
        this.intStack[this.stackTop++] = 86;
        break;
      case 24:
        this.intStack[this.stackTop] = 0;
        this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] / this.intStack[this.stackTop];
        this.objectStack[--this.stackTop] = null;
        break;
      case 25:
        this.intStack[this.stackTop] = 57;
        // Adds 57 to the top, then duplicates the sum, for example 10 becomes 67 and 67.
        this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
        this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
        this.stackTop++;
        break;
      case 26:
        this.intStack[this.stackTop] = 128;
        this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
        break;
      case 27:
        this.condition = this.intStack[--this.stackTop] != 0 ? 0 : 1;
        break;
      case 28:
        this.intStack[this.stackTop++] = 4;
        break;
      case 29:
        this.intStack[this.stackTop] = 2;
        // Uses an unsigned shift, so 8 becomes 2 but -8 becomes 1073741822.
        this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] >>> this.intStack[this.stackTop];
        break;
      case 30:
        this.condition = this.intStack[--this.stackTop];
        break;
      case 31:
        this.intStack[this.stackTop++] = 1;
        break;
      case 32:
        this.intStack[this.stackTop++] = 0;
        break;
      case 33:
        this.intStack[this.stackTop++] = 32;
        break;
      case 34:
        this.intStack[this.stackTop++] = 77;
        break;
      case 35:
        // Clears every slot below the old top, which also erases constructor arguments in slots 4
        // to 6 when stackTop was above 4, then leaves input as the only entry.
        for (int i = this.stackTop - 1; i >= 0; i--) this.objectStack[i] = null;
        this.stackTop = 1;
        this.objectStack[0] = this.input;
        break;
      case 36:
        this.objectStack[this.stackTop++] = this.objectStack[6];
        break;
      case 37:
        this.intStack[this.stackTop] = 2;
        this.stackTop++;
        this.intStack[this.stackTop] = 2;
        this.stackTop++;
        break;
      case 38:
        this.intStack[this.stackTop++] = 9;
        break;
      case 39:
        // Pops the top and adds it into the one beneath, for example 3 and 4 become 7.
        this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[--this.stackTop];
        break;
      case 40:
        this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
        this.stackTop++;
        this.intStack[this.stackTop] = 128;
        this.stackTop++;
        break;
      case 41:
        this.objectStack[this.stackTop] = this.objectStack[4];
        this.stackTop++;
        this.objectStack[this.stackTop] = this.objectStack[5];
        this.stackTop++;
        break;
      case 42:
        this.intStack[this.stackTop] = 2;
        // After the int top is reduced modulo 2, the same index in the object stack is cleared and
        // popped, so the reduced int remains just above the new top.
        this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
        this.objectStack[--this.stackTop] = null;
        break;
      case 43:
        this.intStack[this.stackTop++] = 63;
        break;
      case 44:
        this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[--this.stackTop];
        // Adds the top two values like opcode 39, then duplicates the sum, for example 3 and 4
        // become 7 and 7.
        this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
        this.stackTop++;
        break;
      case 45:
        this.intStack[this.stackTop++] = 128;
        break;
      case 46:
        this.intStack[this.stackTop] = 78;
        this.stackTop++;
        this.intStack[this.stackTop] = 0;
        this.intStack[this.stackTop - 1] /= this.intStack[this.stackTop];
        break;
      case 47:
        this.intStack[this.stackTop++] = 5;
        break;
      case 48:
        this.intStack[this.stackTop] = 3;
        this.stackTop++;
        this.intStack[this.stackTop] = 0;
        this.stackTop++;
        break;
      case 49:
        // Pops the divisor and leaves the truncated quotient, for example 9 and 4 become 2.
        this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] / this.intStack[--this.stackTop];
        break;
      case 50:
        this.intStack[this.stackTop] = 59;
        this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
        this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
        this.stackTop++;
        break;
      default:
        return bytecode;
    }
    return 0;
  }
}
