/*
 * Runs one opcode per call on eight-slot stacks that share one stackPointer, so the int and object
 * arrays are addressed at the same depth. Object slots 5, 6 and 7 hold the constructor objects;
 * several opcodes push copies of them, and opcode 5 replaces slot 7. Callers set argument or
 * popCount before the opcodes that read them, and read result or register afterwards. Opcode 2
 * lowers stackPointer by popCount and records the new top in framePointer, from which opcodes 3
 * and 9 then read upward.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack machine. Each opcode passed to {@link #execute(int)} works on the
 * operand stacks and the public registers; it returns 0 for a handled opcode and
 * the opcode itself for an unknown one.
 */
public class StackInterpreter
{
  private final int[] intStack = new int[8];
  private final long[] longStack = new long[8];
  private final float[] floatStack = new float[8];
  private final double[] doubleStack = new double[8];
  private final Object[] objectStack = new Object[8];
  private int stackPointer;
  private int framePointer;
  public long firstLong;
  public long secondLong;
  public float firstFloat;
  public float secondFloat;
  public double firstDouble;
  public double secondDouble;
  public Object register;
  public Object argument;
  public int popCount;
  public int result;

  /**
   * Stores the three objects in slots 5 to 7 and starts with an empty stack and no frame
   * (framePointer -1).
   */
  public StackInterpreter(Object paramObject1, Object paramObject2, Object paramObject3)
  {
    this.objectStack[5] = paramObject1;
    this.objectStack[6] = paramObject2;
    this.objectStack[7] = paramObject3;
    this.stackPointer = 0;
    this.framePointer = -1;
  }

  /**
   * Leaves object slot 7 null, so opcode 12 pushes null until opcode 5 stores a value there.
   */
  public StackInterpreter(Object paramObject1, Object paramObject2)
  {
    this.objectStack[5] = paramObject1;
    this.objectStack[6] = paramObject2;
    this.stackPointer = 0;
    this.framePointer = -1;
  }

  public int execute(int bytecode)
  {
    int top;
    Object value;
    Object other;
    switch (bytecode)
    {
    case 1:
      this.objectStack[this.stackPointer++] = this.argument;
      return 0;
    case 2:
      this.framePointer = this.stackPointer -= this.popCount;
      return 0;
    // Reads the frame slot at framePointer into register, clears it and advances framePointer, so
    // repeated calls walk the frame upward from the point that opcode 2 set.
    case 3:
      top = this.framePointer;
      this.framePointer = top + 1;
      value = this.objectStack[top];
      this.objectStack[top] = null;
      this.register = value;
      return 0;
    case 4:
      this.intStack[this.stackPointer++] = this.popCount;
      return 0;
    // Moves the top object into slot 7 and puts the slot 5 object in its place; stackPointer ends
    // where it started.
    case 5:
      top = this.stackPointer;
      this.stackPointer = top - 1;
      value = this.objectStack[top - 1];
      this.objectStack[top - 1] = null;
      this.objectStack[7] = value;
      this.stackPointer = top;
      this.objectStack[top - 1] = this.objectStack[5];
      return 0;
    case 6:
      this.result = this.intStack[--this.stackPointer];
      return 0;
    case 7:
      this.objectStack[this.stackPointer++] = this.objectStack[6];
      return 0;
    case 8:
      this.objectStack[this.stackPointer++] = this.objectStack[5];
      return 0;
    case 9:
      this.result = this.intStack[this.framePointer++];
      return 0;
    // Pushes the slot 5 object and then the int 1 one level above it, which raises stackPointer by
    // two.
    case 10:
      top = this.stackPointer;
      this.stackPointer = top + 1;
      this.objectStack[top] = this.objectStack[5];
      this.stackPointer = top + 2;
      this.intStack[top + 1] = 1;
      return 0;
    // Pops two objects and clears both slots. It sets result to 1 only when they are the same
    // reference, because the test is != rather than equals.
    case 11:
      top = this.stackPointer - 2;
      this.stackPointer = top;
      value = this.objectStack[top];
      this.objectStack[top] = null;
      other = this.objectStack[top + 1];
      this.objectStack[top + 1] = null;
      this.result = value != other ? 0 : 1;
      return 0;
    case 12:
      this.objectStack[this.stackPointer++] = this.objectStack[7];
      return 0;
    case 13:
      top = this.stackPointer;
      value = this.objectStack[top - 1];
      this.objectStack[top - 1] = null;
      this.register = value;
      return 0;
    case 14:
      this.intStack[this.stackPointer++] = 2;
      return 0;
    case 15:
      top = this.stackPointer;
      this.stackPointer = top + 1;
      this.intStack[top] = 2;
      this.stackPointer = top + 2;
      this.intStack[top + 1] = 2;
      return 0;
    // Replaces the second int with second % top, e.g. [7, 2] gives 1. It then lowers stackPointer
    // once more and clears the object slot at that depth, so the remainder sits just above the new
    // top.
    case 16:
      top = this.stackPointer;
      this.stackPointer = top - 1;
      this.intStack[top - 2] = this.intStack[top - 2] % this.intStack[top - 1];
      this.stackPointer = top - 2;
      this.objectStack[top - 2] = null;
      return 0;
    // Breaks to the shared return 0 below with no effect; opcode 18 also leaves by break after its
    // push.
    case 17:
      break;
    case 18:
      this.intStack[this.stackPointer++] = 87;
      break;
    case 19:
      top = this.stackPointer;
      this.stackPointer = top - 1;
      this.intStack[top - 2] = this.intStack[top - 2] + this.intStack[top - 1];
      return 0;
    case 20:
      top = this.stackPointer;
      this.stackPointer = top + 1;
      this.intStack[top] = this.intStack[top - 1];
      return 0;
    case 21:
      this.intStack[this.stackPointer++] = 128;
      return 0;
    case 22:
      top = this.stackPointer;
      this.stackPointer = top - 1;
      this.intStack[top - 2] = this.intStack[top - 2] % this.intStack[top - 1];
      return 0;
    // Pushes 2 and folds it into the value beneath, which leaves value % 2; for 9 the top becomes
    // 1 and stackPointer returns to where it started.
    case 23:
      top = this.stackPointer;
      this.stackPointer = top + 1;
      this.intStack[top] = 2;
      this.stackPointer = top;
      this.intStack[top - 1] = this.intStack[top - 1] % this.intStack[top];
      return 0;
    // Pops an int and sets result to 1 only when it is zero, the reverse of opcode 29.
    case 24:
      top = --this.stackPointer;
      this.result = this.intStack[top] != 0 ? 0 : 1;
      return 0;
    case 25:
      this.objectStack[this.stackPointer++] = null;
      return 0;
    case 26:
      top = --this.stackPointer;
      this.objectStack[top] = null;
      return 0;
    // Adds 19 to the top int and duplicates the sum, e.g. [100] becomes [119, 119]; opcodes 39 and
    // 40 do the same with 71 and 7.
    case 27:
      top = this.stackPointer;
      this.stackPointer = top + 1;
      this.intStack[top] = 19;
      this.stackPointer = top;
      this.intStack[top - 1] = this.intStack[top - 1] + this.intStack[top];
      this.stackPointer = top + 1;
      this.intStack[top] = this.intStack[top - 1];
      return 0;
    // Reduces the top int modulo 128 in place, e.g. 300 becomes 44.
    case 28:
      top = this.stackPointer;
      this.stackPointer = top + 1;
      this.intStack[top] = 128;
      this.stackPointer = top;
      this.intStack[top - 1] = this.intStack[top - 1] % this.intStack[top];
      return 0;
    case 29:
      top = --this.stackPointer;
      this.result = this.intStack[top] == 0 ? 0 : 1;
      return 0;
    case 30:
      top = this.stackPointer;
      this.stackPointer = top + 1;
      this.objectStack[top] = null;
      value = this.objectStack[top];
      this.objectStack[top] = null;
      this.intStack[top] = ((int[]) value).length;
      this.stackPointer = top;
      this.objectStack[top] = null;
      return 0;
    case 31:
      this.intStack[this.stackPointer++] = 47;
      return 0;
    case 32:
      this.intStack[this.stackPointer++] = 0;
      return 0;
    case 33:
      this.intStack[this.stackPointer++] = 1;
      return 0;
    case 34:
      // clear the object stack and restart it with the argument
      for (int slot = this.stackPointer - 1; slot >= 0; slot--)
      {
        this.objectStack[slot] = null;
      }
      // Setting stackPointer to 1 makes the argument in slot 0 the only entry.
      this.stackPointer = 1;
      this.objectStack[0] = this.argument;
      return 0;
    // Takes the top int modulo 2 in place, then lowers stackPointer by one and clears the object
    // slot at that depth.
    case 35:
      top = this.stackPointer;
      this.stackPointer = top + 1;
      this.intStack[top] = 2;
      this.stackPointer = top;
      this.intStack[top - 1] = this.intStack[top - 1] % this.intStack[top];
      this.stackPointer = top - 1;
      this.objectStack[top - 1] = null;
      return 0;
    case 36:
      this.intStack[this.stackPointer++] = 121;
      return 0;
    // Adds the top two ints, duplicates the sum and pushes 128, e.g. [3, 4] becomes [7, 7, 128],
    // so that opcode 22 then gives 7 % 128 = 7.
    case 37:
      top = this.stackPointer;
      this.stackPointer = top - 1;
      this.intStack[top - 2] = this.intStack[top - 2] + this.intStack[top - 1];
      this.stackPointer = top;
      this.intStack[top - 1] = this.intStack[top - 2];
      this.stackPointer = top + 1;
      this.intStack[top] = 128;
      return 0;
    // Pushes the slot 5 object and then the slot 6 object, two levels in one step.
    case 38:
      top = this.stackPointer;
      this.stackPointer = top + 1;
      this.objectStack[top] = this.objectStack[5];
      this.stackPointer = top + 2;
      this.objectStack[top + 1] = this.objectStack[6];
      return 0;
    case 39:
      top = this.stackPointer;
      this.stackPointer = top + 1;
      this.intStack[top] = 71;
      this.stackPointer = top;
      this.intStack[top - 1] = this.intStack[top - 1] + this.intStack[top];
      this.stackPointer = top + 1;
      this.intStack[top] = this.intStack[top - 1];
      return 0;
    case 40:
      top = this.stackPointer;
      this.stackPointer = top + 1;
      this.intStack[top] = 7;
      this.stackPointer = top;
      this.intStack[top - 1] = this.intStack[top - 1] + this.intStack[top];
      this.stackPointer = top + 1;
      this.intStack[top] = this.intStack[top - 1];
      return 0;
    case 41:
      this.intStack[this.stackPointer++] = 51;
      return 0;
    case 42:
      top = this.stackPointer;
      this.stackPointer = top + 1;
      this.intStack[top] = 0;
      this.stackPointer = top;
      this.intStack[top - 1] = this.intStack[top - 1] / this.intStack[top];
      this.stackPointer = top - 1;
      this.objectStack[top - 1] = null;
      return 0;
    case 43:
      top = this.stackPointer;
      this.stackPointer = top + 1;
      this.intStack[top] = 2;
      this.stackPointer = top + 2;
      this.intStack[top + 1] = 2;
      this.stackPointer = top + 1;
      this.intStack[top] %= this.intStack[top + 1];
      return 0;
    case 44:
      this.intStack[this.stackPointer++] = 61;
      return 0;
    case 45:
      top = this.stackPointer;
      this.stackPointer = top + 1;
      this.intStack[top] = this.intStack[top - 1];
      this.stackPointer = top + 2;
      this.intStack[top + 1] = 128;
      return 0;
    case 46:
      this.intStack[this.stackPointer++] = 63;
      return 0;
    // Replaces the top object with the length of the int array it holds. The length is written to
    // the int stack at the same depth, and stackPointer is unchanged.
    case 47:
      top = this.stackPointer;
      value = this.objectStack[top - 1];
      this.objectStack[top - 1] = null;
      this.intStack[top - 1] = ((int[]) value).length;
      return 0;
    default:
      return bytecode;
    }
    return 0;
  }
}
