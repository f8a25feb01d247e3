/*
 * Runs one opcode per call on four-slot stacks that share a single stackPointer, so an int push
 * and an object push at the same depth use the same index. Callers set argument or operand before
 * an opcode that reads them, and read accumulator or scratchObject afterwards. Opcode 11 lowers
 * stackPointer by operand and marks that point in framePointer, from which opcode 12 reads ints
 * upward.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack machine. Each opcode passed to {@link #execute(int)} works on the
 * operand stacks and the public registers; it returns 0 for a handled opcode and
 * the opcode itself for an unknown one.
 */
public class SmallStackInterpreter
{
  private final int[] intStack = new int[4];
  private final long[] longStack = new long[4];
  private final float[] floatStack = new float[4];
  private final double[] doubleStack = new double[4];
  private final Object[] operandStack = new Object[4];
  private int stackPointer;
  private int framePointer;
  public Object scratchObject;
  public int accumulator;
  public Object argument;
  public int operand;
  public long firstLong;
  public long secondLong;
  public float firstFloat;
  public float secondFloat;
  public double firstDouble;
  public double secondDouble;

  /**
   * Puts the given object in object slot 3, the highest of the four, and starts with an empty
   * stack and no frame (framePointer -1).
   */
  public SmallStackInterpreter(Object paramObject)
  {
    this.operandStack[3] = paramObject;
    this.stackPointer = 0;
    this.framePointer = -1;
  }

  public int execute(int bytecode)
  {
    int top;
    Object value;
    switch (bytecode)
    {
    case 1:
      this.operandStack[this.stackPointer++] = this.argument;
      return 0;
    // Pushes 2 twice and then folds the pair with remainder: 2 % 2 is 0, so a single 0 is left at
    // the old top.
    case 2:
      top = this.stackPointer;
      this.stackPointer = top + 1;
      this.intStack[top] = 2;
      this.stackPointer = top + 2;
      this.intStack[top + 1] = 2;
      this.stackPointer = top + 1;
      this.intStack[top] %= this.intStack[top + 1];
      return 0;
    case 3:
      top = --this.stackPointer;
      this.operandStack[top] = null;
      return 0;
    // Moves the top object into scratchObject and clears its slot, but stackPointer is unchanged,
    // so the emptied slot still counts as an entry.
    case 4:
      top = this.stackPointer;
      value = this.operandStack[top - 1];
      this.operandStack[top - 1] = null;
      this.scratchObject = value;
      return 0;
    case 5:
      break;
    case 6:
      this.intStack[this.stackPointer++] = this.operand;
      break;
    case 7:
      this.intStack[this.stackPointer++] = 1;
      return 0;
    case 8:
      top = this.stackPointer;
      this.stackPointer = top - 1;
      this.intStack[top - 2] = this.intStack[top - 2] + this.intStack[top - 1];
      return 0;
    // Duplicates the top int and pushes 128, e.g. [300] becomes [300, 300, 128], so that opcode 10
    // then leaves 300 % 128 = 44.
    case 9:
      top = this.stackPointer;
      this.stackPointer = top + 1;
      this.intStack[top] = this.intStack[top - 1];
      this.stackPointer = top + 2;
      this.intStack[top + 1] = 128;
      return 0;
    case 10:
      top = this.stackPointer;
      this.stackPointer = top - 1;
      this.intStack[top - 2] = this.intStack[top - 2] % this.intStack[top - 1];
      return 0;
    case 11:
      // Drops operand entries and sets framePointer to the new top, e.g. stackPointer 3 and
      // operand 2 set both to 1.
      this.framePointer = this.stackPointer -= this.operand;
      return 0;
    case 12:
      this.accumulator = this.intStack[this.framePointer++];
      return 0;
    case 13:
      this.intStack[this.stackPointer++] = 2;
      return 0;
    case 14:
      // Pops an int and sets accumulator to 1 for any nonzero value and 0 for zero.
      top = --this.stackPointer;
      this.accumulator = this.intStack[top] == 0 ? 0 : 1;
      return 0;
    case 15:
      this.intStack[this.stackPointer++] = 46;
      return 0;
    case 16:
      this.intStack[this.stackPointer++] = 0;
      return 0;
    case 17:
      top = this.stackPointer;
      this.stackPointer = top - 1;
      this.intStack[top - 2] = this.intStack[top - 2] / this.intStack[top - 1];
      return 0;
    case 18:
      this.accumulator = this.intStack[--this.stackPointer];
      return 0;
    case 19:
      this.intStack[this.stackPointer++] = 94;
      return 0;
    case 20:
      this.intStack[this.stackPointer++] = 87;
      return 0;
    case 21:
      // clear the object stack and restart it with the argument
      for (int slot = this.stackPointer - 1; slot >= 0; slot--)
      {
        this.operandStack[slot] = null;
      }
      // Setting stackPointer to 1 makes the argument in slot 0 the only entry.
      this.stackPointer = 1;
      this.operandStack[0] = this.argument;
      return 0;
    default:
      return bytecode;
    }
    return 0;
  }
}
