/*
 * Interprets numbered instructions against a small fixed-size stack machine. `execute` takes one
 * instruction code and updates the shared stacks, the `stackTop` pointer, the `readIndex` cursor
 * and the public registers. It returns 0 for a known code. Callers set `inputValue` and `operand`
 * before the codes that read them, and read `result` and `condition` after the codes that write
 * them. Object slots 4 to 6 hold the constructor arguments and are copied onto the stack by
 * several codes, so any push that reaches slot 4 overwrites them.
 */
package io.weldaria.softpos.kernelsdk;

public class PickingMockCardAlertKtPickingMockCardAlertadapter1 {
  /**
   * The int stack is indexed by the same `stackTop` as `objectStack`, so an int push and an object
   * push at one depth use parallel slots, not separate stacks.
   */
  private final int[] intStack;
  private final Object[] objectStack;
  private final long[] longStack;
  private final float[] floatStack;
  private final double[] doubleStack;
  /**
   * Next free slot, shared by every stack and starting at 0.
   */
  private int stackTop;

  public Object result;

  public float weight;

  public Object inputValue;

  public long longValue;

  public double doubleValue;

  public float floatValue;

  public int operand;

  public int condition;

  /**
   * Cursor for sequential reads; code 4 sets it and codes 5 and 8 advance it.
   */
  private int readIndex;

  public long counter;

  public double ratio;

  /**
   * Executes a single stack-machine instruction.
   *
   * @return 0 if the instruction was handled, otherwise the unhandled instruction code
   */
  public int execute(int programCounter) {
    // Every listed case ends by returning 0, including 14 and 15, which break out of the switch;
    // only an unlisted code is returned unchanged.
    switch(programCounter) {
      case 1: {
        objectStack[stackTop++] = inputValue;
        return 0;
      }
      case 2: {
        int top = --stackTop;
        objectStack[top] = null;
        return 0;
      }
      case 3: {
        objectStack[stackTop++] = objectStack[4];
        return 0;
      }
      case 4: {
        // Drops `operand` slots and points `readIndex` at the lowest one dropped: with `stackTop`
        // 5 and `operand` 2 both become 3, so codes 5 and 8 then read slots 3 and 4.
        readIndex = stackTop -= operand;
        return 0;
      }
      case 5: {
        int index = readIndex;
        readIndex = index + 1;
        Object value = objectStack[index];
        // Clearing the slot after the read leaves the stack holding no reference to the value
        // handed to `result`.
        objectStack[index] = null;
        result = value;
        return 0;
      }
      case 6: {
        intStack[stackTop++] = operand;
        return 0;
      }
      case 7: {
        // Replaces the top object slot with the second constructor argument; `stackTop` ends
        // unchanged.
        int top = stackTop;
        int index = top - 1;
        stackTop = index;
        objectStack[index] = null;
        stackTop = top;
        objectStack[index] = objectStack[5];
        return 0;
      }
      case 8: {
        condition = intStack[readIndex++];
        return 0;
      }
      case 9: {
        intStack[stackTop++] = 1;
        return 0;
      }
      case 10: {
        int index = --stackTop;
        // Pops an int and sets `condition` to 1 when it was zero, else 0; code 19 maps the other
        // way.
        condition = intStack[index] != 0 ? 0 : 1;
        return 0;
      }
      case 11: {
        int top = stackTop;
        int next = stackTop = top + 1;
        intStack[top] = 2;
        stackTop = top + 2;
        intStack[next] = 2;
        return 0;
      }
      case 12: {
        int top = stackTop;
        int index = stackTop = top - 1;
        // Stores the lower int modulo the upper one at `top-2`, then sets `stackTop` to that slot,
        // so both operands are gone and the remainder sits in the first free slot; 7 and 2 leave 1
        // there.
        intStack[top - 2] = intStack[top - 2] % intStack[index];
        int newTop = stackTop = top - 2;
        objectStack[newTop] = null;
        return 0;
      }
      case 13: {
        int top = stackTop;
        Object value = objectStack[top - 1];
        objectStack[top - 1] = null;
        result = value;
        return 0;
      }
      case 14: {
        break;
      }
      case 15: {
        int top = stackTop;
        stackTop = top + 1;
        // Adds 79 to the top int in place: the constant is written one slot above it and
        // `stackTop` is put back.
        intStack[top] = 79;
        stackTop = top;
        intStack[top - 1] = intStack[top - 1] + intStack[top];
        break;
      }
      case 16: {
        int top = stackTop;
        int next = stackTop = top + 1;
        // Duplicates the top int and pushes 128 above it, growing the stack by two.
        intStack[top] = intStack[top - 1];
        stackTop = top + 2;
        intStack[next] = 128;
        return 0;
      }
      case 17: {
        int top = stackTop;
        int index = stackTop = top - 1;
        // Pops the divisor and replaces the new top with the remainder; 10 and 3 leave 1.
        intStack[top - 2] = intStack[top - 2] % intStack[index];
        return 0;
      }
      case 18: {
        intStack[stackTop++] = 2;
        return 0;
      }
      case 19: {
        int index = --stackTop;
        condition = intStack[index] == 0 ? 0 : 1;
        return 0;
      }
      case 20: {
        intStack[stackTop++] = 61;
        return 0;
      }
      case 21: {
        int top = stackTop;
        int index = top - 1;
        stackTop = index;
        // Sums the top two ints into the lower slot, then copies the sum back into the upper one,
        // so `stackTop` is unchanged and 3 and 4 become 7 and 7.
        intStack[top - 2] = intStack[top - 2] + intStack[index];
        stackTop = top;
        intStack[index] = intStack[top - 2];
        return 0;
      }
      case 22: {
        int top = stackTop;
        stackTop = top + 1;
        intStack[top] = 128;
        stackTop = top;
        intStack[top - 1] = intStack[top - 1] % intStack[top];
        return 0;
      }
      case 23: {
        int top = stackTop;
        stackTop = top + 1;
        intStack[top] = 2;
        stackTop = top;
        intStack[top - 1] = intStack[top - 1] % intStack[top];
        return 0;
      }
      case 24: {
        intStack[stackTop++] = 21;
        return 0;
      }
      case 25: {
        int top = stackTop;
        stackTop = top + 1;
        intStack[top] = 0;
        stackTop = top;
        intStack[top - 1] = intStack[top - 1] / intStack[top];
        return 0;
      }
      case 26: {
        condition = intStack[--stackTop];
        return 0;
      }
      case 27: {
        intStack[stackTop++] = 0;
        return 0;
      }
      case 28: {
        // Clears every object slot below `stackTop`, including slots 4 to 6 when the stack reached
        // them, then makes `inputValue` the only entry.
        for (int index = stackTop - 1; index >= 0; index--) {
          objectStack[index] = null;
        }
        stackTop = 1;
        objectStack[0] = inputValue;
        return 0;
      }
      case 29: {
        objectStack[stackTop++] = objectStack[6];
        return 0;
      }
      case 30: {
        intStack[stackTop++] = 81;
        return 0;
      }
      case 31: {
        int top = stackTop;
        int next = stackTop = top + 1;
        objectStack[top] = objectStack[5];
        stackTop = top + 2;
        objectStack[next] = objectStack[6];
        return 0;
      }
      case 32: {
        int top = stackTop;
        int next = stackTop = top + 1;
        intStack[top] = 2;
        stackTop = top + 2;
        intStack[next] = 2;
        int divisorIndex = stackTop = top + 1;
        // Pushes 2 twice, then folds them into 2 % 2 = 0 at the first pushed slot, leaving
        // `stackTop` one higher than before.
        intStack[top] %= intStack[divisorIndex];
        return 0;
      }
      case 33: {
        intStack[stackTop++] = 71;
        return 0;
      }
      case 34: {
        int top = stackTop;
        int index = top - 1;
        stackTop = index;
        intStack[top - 2] = intStack[top - 2] + intStack[index];
        stackTop = top;
        // Behaves like code 21, then pushes 128, growing the stack by one.
        intStack[index] = intStack[top - 2];
        stackTop = top + 1;
        intStack[top] = 128;
        return 0;
      }
      case 35: {
        intStack[stackTop++] = 43;
        return 0;
      }
      case 36: {
        intStack[stackTop++] = 128;
        return 0;
      }
      case 37: {
        objectStack[stackTop++] = objectStack[5];
        return 0;
      }
      case 38: {
        int top = stackTop;
        stackTop = top + 1;
        intStack[top] = 117;
        stackTop = top;
        intStack[top - 1] = intStack[top - 1] + intStack[top];
        return 0;
      }
      case 39: {
        int top = stackTop;
        stackTop = top + 1;
        // Duplicates the top int without any other change.
        intStack[top] = intStack[top - 1];
        return 0;
      }
      case 40: {
        intStack[stackTop++] = 89;
        return 0;
      }
      case 41: {
        int top = stackTop;
        int index = stackTop = top - 1;
        // Pops the top int and adds it into the one below; 5 and 6 leave 11.
        intStack[top - 2] = intStack[top - 2] + intStack[index];
        return 0;
      }
      case 42: {
        int top = stackTop;
        int next = stackTop = top + 1;
        // Pushes the first two constructor arguments in order.
        objectStack[top] = objectStack[4];
        stackTop = top + 2;
        objectStack[next] = objectStack[5];
        return 0;
      }
      case 43: {
        int top = stackTop;
        stackTop = top + 1;
        objectStack[top] = null;
        Object value = objectStack[top];
        objectStack[top] = null;
        intStack[top] = ((int[])value).length;
        stackTop = top;
        objectStack[top] = null;
        return 0;
      }
      case 44: {
        intStack[stackTop++] = 29;
        return 0;
      }
      case 45: {
        intStack[stackTop++] = 42;
        return 0;
      }
      default: {
        return programCounter;
      }
    }

    return 0;
  }

  public PickingMockCardAlertKtPickingMockCardAlertadapter1(Object val0, Object val1) {
    intStack = new int[7];
    longStack = new long[7];
    floatStack = new float[7];
    doubleStack = new double[7];
    objectStack = new Object[7];
    // The arguments live at fixed slots 4 and 5, which codes 3, 7, 31, 37 and 42 copy from.
    objectStack[4] = val0;
    objectStack[5] = val1;
    stackTop = 0;
    // `readIndex` stays -1 until code 4 sets it.
    readIndex = -1;
  }

  public PickingMockCardAlertKtPickingMockCardAlertadapter1(Object val0, Object val1,
      Object val2) {
    intStack = new int[7];
    longStack = new long[7];
    floatStack = new float[7];
    doubleStack = new double[7];
    objectStack = new Object[7];
    objectStack[4] = val0;
    objectStack[5] = val1;
    // Only this constructor fills slot 6; codes 29 and 31 read it, so with the two-argument form
    // they push null.
    objectStack[6] = val2;
    stackTop = 0;
    readIndex = -1;
  }
}
