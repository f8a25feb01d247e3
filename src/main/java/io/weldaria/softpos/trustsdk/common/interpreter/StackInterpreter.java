/*
 * Runs single numbered opcodes against five parallel fixed-size stacks (int, long, float, double,
 * object) that share one stackTop, so a given index is the same depth in every stack. Callers set
 * operand, longOperand or input before a call to execute and read condition, longResult or
 * objectResult after it. Opcode 3 drops operand slots and points readIndex at the lowest dropped
 * slot. Opcodes 4, 9 and 10 then read those slots upward one per call. Any opcode not in the
 * switch is handed back unchanged.
 */
package io.weldaria.softpos.trustsdk.common.interpreter;

public class StackInterpreter {
  /**
   * Read by opcode 5, which pushes it as an int, and by opcode 3, which uses it as the count of
   * slots to drop.
   */
  public int operand;
  public long longOperand;
  /**
   * Not set by the constructor, so it stays null until the caller assigns it. Opcode 2 pushes it
   * and opcode 43 places it at slot 0.
   */
  public Object input;

  /**
   * Written by opcodes 6, 10, 12, 17, 31 and 39; for the test opcodes 0 and 1 are the two
   * outcomes, while 10 and 39 copy a raw int.
   */
  public int condition;
  public long longResult;
  public Object objectResult;

  /**
   * Each array holds 8 slots, so a ninth push without pops throws ArrayIndexOutOfBoundsException.
   * A push that reaches index 7 overwrites the constructor argument held there.
   */
  private final int[] intStack;
  private final long[] longStack;
  private final float[] floatStack;
  private final double[] doubleStack;
  private final Object[] objectStack;

  public float floatRegister;
  public double doubleRegister;
  public float floatAccumulator;
  public double doubleAccumulator;

  private int stackTop;
  /**
   * Stays -1 until opcode 3 runs, so opcodes 4, 9 or 10 before that index slot -1 and throw.
   */
  private int readIndex;

  public StackInterpreter(Object input) {
    this.intStack = new int[8];
    this.longStack = new long[8];
    this.floatStack = new float[8];
    this.doubleStack = new double[8];
    this.objectStack = new Object[8];
    // Opcode 1 copies this slot onto the stack, and opcode 43 clears slots only below stackTop, so
    // this value survives resets while the stack is shallow.
    this.objectStack[7] = input;
    this.stackTop = 0;
    this.readIndex = -1;
  }

  // Runs one instruction; returns 0 when the opcode is handled, otherwise the opcode itself.
  public int execute(int op) {
    switch (op) {
      case 1:
        this.objectStack[this.stackTop++] = this.objectStack[7];
        return 0;
      case 2:
        this.objectStack[this.stackTop++] = this.input;
        return 0;
      case 3:
        // Example: with stackTop 5 and operand 3, both stackTop and readIndex become 2. The next
        // opcode 4 reads slot 2, then slot 3.
        this.readIndex = this.stackTop -= this.operand;
        return 0;
      case 4: {
        int index = this.readIndex++;
        Object value = this.objectStack[index];
        // Clearing the slot keeps the stack from holding the object after it has been handed out.
        this.objectStack[index] = null;
        this.objectResult = value;
        return 0;
      }
      case 5:
        this.intStack[this.stackTop++] = this.operand;
        return 0;
      case 6:
        this.stackTop -= 2;
        // Pops two ints; pushing 3 then 7 gives condition 0 because the deeper value is smaller.
        this.condition = this.intStack[this.stackTop] < this.intStack[this.stackTop + 1] ? 0 : 1;
        return 0;
      case 7:
        this.intStack[this.stackTop++] = 33;
        return 0;
      case 8:
        this.longStack[this.stackTop++] = this.longOperand;
        return 0;
      case 9:
        this.longResult = this.longStack[this.readIndex++];
        return 0;
      case 10:
        this.condition = this.intStack[this.readIndex++];
        return 0;
      case 11:
        this.intStack[this.stackTop++] = 128;
        return 0;
      case 12: {
        --this.stackTop;
        Object value = this.objectStack[this.stackTop];
        this.objectStack[this.stackTop] = null;
        this.condition = value == null ? 0 : 1;
        return 0;
      }
      case 13:
        this.objectStack[this.stackTop] = this.objectStack[this.stackTop - 1];
        ++this.stackTop;
        return 0;
      case 14:
        this.longStack[this.stackTop++] = 0L;
        return 0;
      case 15: {
        int top = this.stackTop;
        this.stackTop = top - 1;
        long left = this.longStack[top - 2];
        long right = this.longStack[top - 1];
        // Three-way compare written into the int slot where the left long sat, leaving one result
        // on top. For example, 5 against 9 gives -1.
        this.intStack[top - 2] = left < right ? -1 : left == right ? 0 : 1;
        return 0;
      }
      case 16:
        --this.stackTop;
        this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
        return 0;
      case 17: {
        --this.stackTop;
        Object value = this.objectStack[this.stackTop];
        this.objectStack[this.stackTop] = null;
        this.condition = value != null ? 0 : 1;
        return 0;
      }
      case 18:
        --this.stackTop;
        this.objectStack[this.stackTop] = null;
        return 0;
      case 19:
        this.intStack[this.stackTop++] = 0;
        return 0;
      case 20: {
        // Peeks at the top object and clears its slot without lowering stackTop.
        Object value = this.objectStack[this.stackTop - 1];
        this.objectStack[this.stackTop - 1] = null;
        this.objectResult = value;
        return 0;
      }
      case 21:
        this.intStack[this.stackTop++] = 20;
        return 0;
      case 22:
        this.intStack[this.stackTop++] = 6;
        --this.stackTop;
        // Pushing 6 and popping it again means the top int is arithmetically shifted right by 6.
        // For example, 200 becomes 3, and the sign bit is kept.
        this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] >> this.intStack[this.stackTop];
        return 0;
      case 23:
        --this.stackTop;
        this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] - this.intStack[this.stackTop];
        return 0;
      case 24:
        this.intStack[this.stackTop++] = 2;
        this.intStack[this.stackTop++] = 2;
        return 0;
      case 25:
        --this.stackTop;
        // Java's % takes the sign of the dividend and throws ArithmeticException when the top
        // value is 0.
        this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
        return 0;
      case 26:
        this.intStack[this.stackTop++] = 2;
        return 0;
      case 27: {
        int top = this.stackTop;
        this.stackTop = top - 1;
        this.intStack[top - 2] = this.intStack[top - 2] % this.intStack[top - 1];
        // The remainder is stored, but stackTop then drops two below the start, so both operands
        // leave the stack and the object slot at the lower position is cleared.
        this.stackTop = top - 2;
        this.objectStack[top - 2] = null;
        return 0;
      }
      case 28:
        this.intStack[this.stackTop++] = 103;
        return 0;
      case 29:
        this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
        ++this.stackTop;
        return 0;
      case 30:
        this.intStack[this.stackTop++] = 2;
        --this.stackTop;
        // Top int modulo 2; -3 gives -1, not 1.
        this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
        return 0;
      case 31:
        this.condition = this.intStack[--this.stackTop] != 0 ? 0 : 1;
        return 0;
      case 32:
        this.intStack[this.stackTop++] = 104;
        return 0;
      case 33:
        this.intStack[this.stackTop++] = 15;
        return 0;
      case 34:
        this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
        ++this.stackTop;
        this.intStack[this.stackTop++] = 128;
        return 0;
      case 35:
        this.intStack[this.stackTop++] = 25;
        return 0;
      case 36:
        --this.stackTop;
        this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
        // Adds the top two ints and duplicates the sum, so 4 and 5 leave 9 and 9.
        this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
        ++this.stackTop;
        return 0;
      case 37:
        this.intStack[this.stackTop++] = 3;
        return 0;
      case 38: {
        int top = this.stackTop;
        this.stackTop = top - 1;
        this.intStack[top - 2] = this.intStack[top - 2] << this.intStack[top - 1];
        this.stackTop = top - 2;
        this.objectStack[top - 2] = null;
        return 0;
      }
      case 39:
        this.condition = this.intStack[--this.stackTop];
        return 0;
      case 40:
        this.intStack[this.stackTop++] = 1;
        return 0;
      case 41:
        this.intStack[this.stackTop++] = 1;
        return 0;
      case 42:
        this.intStack[this.stackTop++] = 50;
        return 0;
      case 43:
        // Nulls every object slot below stackTop, then leaves a stack of depth one holding input.
        for (int index = this.stackTop - 1; index >= 0; index--) {
          this.objectStack[index] = null;
        }
        this.stackTop = 1;
        this.objectStack[0] = this.input;
        return 0;
      default:
        return op;
    }
  }
}
