/*
 * A small stack machine that runs one instruction per call to execute. Callers set the public
 * input fields operand, longOperand and initialInput, then run instruction codes, then read
 * intResult, longResult or resultObject. All five typed arrays share a single stackTop, so a slot
 * number means the same position in each array. Object slots 7, 8 and 9 act as fixed registers:
 * the constructors fill them and several instructions copy from them or into them. readIndex is a
 * second cursor that instruction 3 sets, and that instructions 4, 11 and 13 advance.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

public class InternalReaderonCardDataRetrieved1 {
  private final int[] intStack = new int[10];
  private final long[] longStack = new long[10];
  private final float[] floatStack = new float[10];
  private final double[] doubleStack = new double[10];
  private final Object[] objectStack = new Object[10];
  /**
   * Index of the next free slot. Pushes post-increment it and pops pre-decrement it. Going past
   * ten slots throws ArrayIndexOutOfBoundsException.
   */
  private int stackTop;
  /**
   * Cursor for sequential reads. It starts at -1, so instruction 3 has to set it before 4, 11 or
   * 13 can read.
   */
  private int readIndex;
  public int operand;
  public long longOperand;
  public float scalarValue;
  public double spareDouble;
  public Object initialInput;
  public Object resultObject;
  public int intResult;
  public long longResult;
  public float spareFloat;
  public double doubleResult;

  /**
   * Executes a single stack-machine instruction.
   *
   * @return 0 when the instruction was handled, otherwise the instruction itself
   */
  public int execute(int program) {
    switch (program) {
      case 41:
        break;
      case 1:
        objectStack[stackTop++] = initialInput;
        break;
      case 10:
        objectStack[stackTop++] = null;
        break;
      // Resets the stack. It nulls each object slot from stackTop-1 down to 0, then seeds slot 0
      // with initialInput. For example, with stackTop 3 it clears slots 2, 1 and 0 and ends with
      // stackTop 1. Registers 7 to 9 survive unless the stack had reached them.
      case 40:
        while (true) {
          int current = stackTop;
          int top = current - 1;
          if (top < 0) {
            break;
          }
          objectStack[top] = null;
          stackTop = current - 1;
        }
        objectStack[0] = initialInput;
        stackTop = 1;
        break;
      case 20:
        objectStack[--stackTop] = null;
        break;
      // Pops the top object into register slot 9, overwriting its previous value.
      case 2: {
        int current = stackTop;
        int top = current - 1;
        stackTop = top;
        Object popped = objectStack[top];
        objectStack[top] = null;
        objectStack[9] = popped;
        break;
      }
      case 15:
        objectStack[stackTop++] = objectStack[9];
        break;
      // Pushes registers 7, 8 and 9 in that order, which leaves slot 9's value on top.
      case 44:
        objectStack[stackTop++] = objectStack[7];
        objectStack[stackTop++] = objectStack[8];
        objectStack[stackTop++] = objectStack[9];
        break;
      case 8:
        objectStack[stackTop++] = objectStack[8];
        break;
      case 50:
        objectStack[stackTop++] = objectStack[7];
        objectStack[stackTop++] = objectStack[8];
        break;
      case 6:
        objectStack[stackTop++] = objectStack[7];
        break;
      // Duplicates the top object. With stackTop 2 it copies slot 1 into slot 2 and leaves
      // stackTop at 3.
      case 14: {
        int current = stackTop;
        int next = current + 1;
        stackTop = next;
        objectStack[current] = objectStack[next - 2];
        break;
      }
      case 28: {
        int current = stackTop;
        stackTop = current + 1;
        objectStack[current] = null;
        Object value = objectStack[current];
        objectStack[current] = null;
        intStack[current] = ((int[]) value).length;
        stackTop = current;
        objectStack[current] = null;
        break;
      }
      // Drops operand slots and points readIndex at the first dropped slot, so the following reads
      // go bottom-up. For example, stackTop 5 with operand 2 leaves stackTop 3, and the reads
      // return slots 3 then 4. Int and long values stay in place after the drop.
      case 3:
        stackTop -= operand;
        readIndex = stackTop;
        break;
      case 4: {
        Object[] objects = objectStack;
        int index = readIndex;
        readIndex = index + 1;
        Object value = objects[index];
        objects[index] = null;
        resultObject = value;
        break;
      }
      case 17: {
        Object[] objects = objectStack;
        int current = stackTop;
        Object value = objects[current - 1];
        objects[current - 1] = null;
        resultObject = value;
        break;
      }
      // Moves the top object into register 9, then replaces it in place with register 7, so the
      // depth is unchanged.
      case 27: {
        int current = stackTop;
        int top = current - 1;
        stackTop = top;
        Object[] objects = objectStack;
        Object popped = objects[top];
        objects[top] = null;
        objects[9] = popped;
        stackTop = current;
        objects[top] = objects[7];
        break;
      }
      // Pops two objects and compares them by reference (==, not equals). intResult is 1 only for
      // the same instance.
      case 16: {
        int current = stackTop;
        int base = current - 2;
        stackTop = base;
        Object[] objects = objectStack;
        Object first = objects[base];
        objects[base] = null;
        Object second = objects[current - 1];
        objects[current - 1] = null;
        intResult = first == second ? 1 : 0;
        break;
      }
      case 7: {
        int[] ints = intStack;
        int top = stackTop - 1;
        stackTop = top;
        intResult = ints[top];
        break;
      }
      // Because stackTop is shared, popping with instruction 7 after this push reads intStack at
      // that slot, not the long.
      case 9:
        longStack[stackTop++] = longOperand;
        break;
      case 5:
        intStack[stackTop++] = operand;
        break;
      case 23:
        intStack[stackTop++] = 39;
        break;
      case 12:
        intStack[stackTop++] = 1;
        break;
      case 21:
        intStack[stackTop++] = 2;
        break;
      case 39:
        intStack[stackTop++] = 0;
        break;
      case 38:
        intStack[stackTop++] = 71;
        break;
      case 36:
        intStack[stackTop++] = 69;
        break;
      case 25:
        intStack[stackTop++] = 128;
        break;
      case 42:
        intStack[stackTop++] = 57;
        break;
      case 35:
        intStack[stackTop++] = 41;
        break;
      case 29:
        intStack[stackTop++] = 87;
        break;
      case 48:
        intStack[stackTop++] = 101;
        break;
      case 37:
        intStack[stackTop++] = 3;
        break;
      // Pops an int and stores its logical negation: 0 gives 1 and any nonzero value gives 0.
      // Instruction 32 does the opposite.
      case 26: {
        int top = stackTop - 1;
        stackTop = top;
        intResult = intStack[top] != 0 ? 0 : 1;
        break;
      }
      case 11: {
        int[] ints = intStack;
        int index = readIndex;
        readIndex = index + 1;
        intResult = ints[index];
        break;
      }
      case 13:
        longResult = longStack[readIndex++];
        break;
      case 32: {
        int top = stackTop - 1;
        stackTop = top;
        intResult = intStack[top] == 0 ? 0 : 1;
        break;
      }
      // Pops the divisor and replaces the next int with the remainder, so [7, 3] becomes [1].
      // Java's % keeps the dividend's sign, and a zero divisor throws ArithmeticException.
      case 19: {
        int[] ints = intStack;
        int current = stackTop;
        int top = current - 1;
        stackTop = top;
        ints[current - 2] = ints[current - 2] % ints[top];
        break;
      }
      // Computes the top int modulo 2 in place, then drops that slot and clears the object entry
      // at the new top.
      case 45: {
        int[] ints = intStack;
        int current = stackTop;
        stackTop = current + 1;
        ints[current] = 2;
        stackTop = current;
        ints[current - 1] = ints[current - 1] % ints[current];
        stackTop = current - 1;
        objectStack[stackTop] = null;
        break;
      }
      // Same shape as 19 but with division truncated toward zero: [7, 2] becomes [3].
      case 34: {
        int[] ints = intStack;
        int current = stackTop;
        int top = current - 1;
        stackTop = top;
        ints[current - 2] = ints[current - 2] / ints[top];
        break;
      }
      // Reduces the top int modulo 2 in place without changing the depth: 7 becomes 1 and -7
      // becomes -1.
      case 22: {
        int[] ints = intStack;
        int current = stackTop;
        stackTop = current + 1;
        ints[current] = 2;
        stackTop = current;
        ints[current - 1] = ints[current - 1] % ints[current];
        break;
      }
      // Pushes two copies of 2. Instruction 33 does the same with 5.
      case 18: {
        int[] ints = intStack;
        int current = stackTop;
        int next = current + 1;
        stackTop = next;
        ints[current] = 2;
        stackTop = current + 2;
        ints[next] = 2;
        break;
      }
      case 33: {
        int[] ints = intStack;
        int current = stackTop;
        int next = current + 1;
        stackTop = next;
        ints[current] = 5;
        stackTop = current + 2;
        ints[next] = 5;
        break;
      }
      // Adds 101 to the top int, then pushes a copy of the sum: [4] becomes [105, 105].
      case 49: {
        int[] ints = intStack;
        int current = stackTop;
        stackTop = current + 1;
        ints[current] = 101;
        stackTop = current;
        ints[current - 1] = ints[current - 1] + ints[current];
        stackTop = current + 1;
        ints[current] = ints[current - 1];
        break;
      }
      // Duplicates the top int.
      case 31: {
        int[] ints = intStack;
        int current = stackTop;
        stackTop = current + 1;
        ints[current] = ints[current - 1];
        break;
      }
      // Reduces the top int modulo 128 in place, so 300 becomes 44.
      case 47: {
        int[] ints = intStack;
        int current = stackTop;
        stackTop = current + 1;
        ints[current] = 128;
        stackTop = current;
        ints[current - 1] = ints[current - 1] % ints[current];
        break;
      }
      case 30: {
        int[] ints = intStack;
        int current = stackTop;
        int top = current - 1;
        stackTop = top;
        ints[current - 2] = ints[current - 2] + ints[top];
        break;
      }
      // Duplicates the top int and pushes 128 on top: [5] becomes [5, 5, 128].
      case 43: {
        int[] ints = intStack;
        int current = stackTop;
        int next = current + 1;
        stackTop = next;
        ints[current] = ints[current - 1];
        stackTop = current + 2;
        ints[next] = 128;
        break;
      }
      // Adds the top two ints and leaves the sum in both slots: [2, 3] becomes [5, 5], with the
      // depth unchanged.
      case 24: {
        int[] ints = intStack;
        int current = stackTop;
        int top = current - 1;
        stackTop = top;
        ints[current - 2] = ints[current - 2] + ints[top];
        stackTop = current;
        ints[top] = ints[current - 2];
        break;
      }
      // Like 49 with 125: [3] becomes [128, 128].
      case 46: {
        int[] ints = intStack;
        int current = stackTop;
        stackTop = current + 1;
        ints[current] = 125;
        stackTop = current;
        ints[current - 1] = ints[current - 1] + ints[current];
        stackTop = current + 1;
        ints[current] = ints[current - 1];
        break;
      }
      default:
        return program;
    }
    return 0;
  }

  /**
   * Loads registers 7 and 8 and starts with an empty stack. readIndex is -1 until instruction 3
   * runs.
   */
  public InternalReaderonCardDataRetrieved1(Object first, Object second) {
    Object[] objects = objectStack;
    objects[7] = first;
    objects[8] = second;
    stackTop = 0;
    readIndex = -1;
  }

  /**
   * Also loads register 9, which instructions 15 and 44 read.
   */
  public InternalReaderonCardDataRetrieved1(Object first, Object second, Object third) {
    Object[] objects = objectStack;
    objects[7] = first;
    objects[8] = second;
    objects[9] = third;
    stackTop = 0;
    readIndex = -1;
  }
}
