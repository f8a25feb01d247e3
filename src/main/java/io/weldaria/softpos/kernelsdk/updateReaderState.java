/*
 * Interprets one integer opcode per call against a set of typed arrays used as stacks and a group
 * of public registers. Callers set the input registers (receiver, operand) before calling execute
 * and read outputs (result, popped) afterward. State persists between calls, so a program is a
 * sequence of execute calls. The typed arrays are indexed by one shared stackTop, so a level means
 * the same slot whichever array holds its value. Object slot 4 also acts as a variable: the
 * one-argument constructor seeds it, and several opcodes load from it or store to it.
 */
package io.weldaria.softpos.kernelsdk;

/**
 * Small stack machine: {@link #execute(int)} runs one instruction and returns 0,
 * or the opcode itself when it is not known.
 */
public class updateReaderState {

  // Registers read and written by the instructions
  public Object receiver;
  public long longResult;
  public double doubleResult;
  public double doubleOperand;
  public long longOperand;
  public Object popped;
  public int operand;
  public int result;
  public float floatResult;
  public float floatOperand;
  /**
   * Each typed array has five slots addressed by the shared stackTop, so pushing past index 4
   * throws ArrayIndexOutOfBoundsException.
   */
  private final int[] intStack = new int[5];
  private final long[] longStack = new long[5];
  private final float[] floatStack = new float[5];
  private final double[] doubleStack = new double[5];
  private final Object[] objectStack = new Object[5];
  private int stackTop;
  /**
   * Holds -1 until opcode 2 sets it; opcodes 3 and 12 then read upward from it, one slot per call.
   */
  private int readIndex;

  public int execute(int opcode) {
    // Serves as the boolean 1 that opcodes 14 and 25 write into result.
    int trueValue = 1;
    switch (opcode) {
      case 1:
        this.objectStack[this.stackTop++] = receiver;
        return 0;
      case 2:
        // Drops operand levels and points readIndex at the new top, so later 3 and 12 opcodes walk
        // back up through the dropped values in push order; e.g. stackTop 4 with operand 2 leaves
        // both at 2.
        this.readIndex = this.stackTop -= operand;
        return 0;
      case 3:
        {
          Object[] objectStack = this.objectStack;
          int index = this.readIndex;
          this.readIndex = index + 1;
          Object value = objectStack[index];
          // Clearing the slot releases the reference held by the stack.
          objectStack[index] = null;
          popped = value;
          return 0;
        }
      case 4:
        {
          int[] intStack = this.intStack;
          int top = this.stackTop;
          int next = this.stackTop = top + 1;
          // Pushes 2 and 2, then pops the divisor back off, for a net of one new int slot holding
          // 2 % 2 = 0.
          intStack[top] = 2;
          this.stackTop = top + 2;
          intStack[next] = 2;
          int divisorIndex = this.stackTop = top + 1;
          intStack[top] %= intStack[divisorIndex];
          return 0;
        }
      case 5:
        {
          int newTop = --this.stackTop;
          this.objectStack[newTop] = null;
          return 0;
        }
      case 6:
        // Ends with the return 0 that follows the switch.
        break;
      case 7:
        {
          Object[] objectStack = this.objectStack;
          int top = this.stackTop;
          // Copies the top object into popped and clears its slot, but leaves stackTop unchanged.
          Object value = objectStack[top - 1];
          objectStack[top - 1] = null;
          popped = value;
          break;
        }
      case 8:
        this.intStack[this.stackTop++] = operand;
        return 0;
      case 9:
        this.intStack[this.stackTop++] = 121;
        return 0;
      case 10:
        {
          int top = this.stackTop;
          int newTop = this.stackTop = top - 1;
          int[] intStack = this.intStack;
          intStack[top - 2] = intStack[top - 2] + intStack[newTop];
          return 0;
        }
      case 11:
        {
          int[] intStack = this.intStack;
          int top = this.stackTop;
          int next = this.stackTop = top + 1;
          // Duplicates the top int, pushes 128 and reduces the copy modulo 128, for a net of one
          // slot; e.g. [300] becomes [300, 44]. Java's % keeps the dividend's sign, so -5 gives
          // -5.
          intStack[top] = intStack[top - 1];
          this.stackTop = top + 2;
          intStack[next] = 128;
          int divisorIndex = this.stackTop = top + 1;
          intStack[top] %= intStack[divisorIndex];
          return 0;
        }
      case 12:
        result = this.intStack[this.readIndex++];
        return 0;
      case 13:
        {
          int[] intStack = this.intStack;
          int top = this.stackTop;
          this.stackTop = top + 1;
          intStack[top] = 2;
          // Pushes 2 and drops it again at once, so the height is unchanged while the top int
          // becomes its value mod 2, e.g. 7 becomes 1.
          this.stackTop = top;
          intStack[top - 1] = intStack[top - 1] % intStack[top];
          return 0;
        }
      case 14:
        {
          int newTop = --this.stackTop;
          // Pops and writes logical not into result: 1 when the popped int is 0, otherwise 0.
          result = this.intStack[newTop] != 0 ? 0 : trueValue;
          return 0;
        }
      case 15:
        this.intStack[this.stackTop++] = 77;
        return 0;
      case 16:
        {
          Object[] objectStack = this.objectStack;
          int top = this.stackTop;
          this.stackTop = top + 1;
          objectStack[top] = null;
          int[] intStack = this.intStack;
          Object value = objectStack[top];
          objectStack[top] = null;
          intStack[top] = ((int[]) value).length;
          this.stackTop = top;
          objectStack[top] = null;
          return 0;
        }
      case 17:
        result = this.intStack[--this.stackTop];
        return 0;
      case 18:
        this.intStack[this.stackTop++] = 88;
        return 0;
      case 19:
        this.intStack[this.stackTop++] = 76;
        return 0;
      case 20:
        {
          // Clears every object slot below stackTop, then restarts the stack with receiver as its
          // only entry.
          for (int index = this.stackTop - 1; index >= 0; index--) {
            this.objectStack[index] = null;
          }
          Object[] objectStack = this.objectStack;
          this.stackTop = 1;
          objectStack[0] = receiver;
          return 0;
        }
      case 21:
        {
          Object[] objectStack = this.objectStack;
          // Pushes the object held in slot 4.
          objectStack[this.stackTop++] = objectStack[4];
          return 0;
        }
      case 22:
        this.intStack[this.stackTop++] = 2;
        return 0;
      case 23:
        {
          int top = this.stackTop;
          int newTop = this.stackTop = top - 1;
          int[] intStack = this.intStack;
          // Replaces the top two ints with their remainder; a zero divisor throws
          // ArithmeticException.
          intStack[top - 2] = intStack[top - 2] % intStack[newTop];
          return 0;
        }
      case 24:
        this.intStack[this.stackTop++] = 11;
        return 0;
      case 25:
        {
          int newTop = --this.stackTop;
          // Pops and writes 1 into result for any nonzero int, 0 otherwise.
          result = this.intStack[newTop] == 0 ? 0 : trueValue;
          return 0;
        }
      case 26:
        this.intStack[this.stackTop++] = 3;
        return 0;
      case 27:
        {
          int top = this.stackTop;
          int newTop = top - 1;
          this.stackTop = newTop;
          int[] intStack = this.intStack;
          // Adds the top two ints and leaves the sum twice, e.g. [3, 4] becomes [7, 7].
          intStack[top - 2] = intStack[top - 2] + intStack[newTop];
          this.stackTop = top;
          intStack[newTop] = intStack[top - 2];
          return 0;
        }
      case 28:
        this.intStack[this.stackTop++] = 128;
        return 0;
      case 29:
        {
          int[] intStack = this.intStack;
          int top = this.stackTop;
          int next = this.stackTop = top + 1;
          // Pushes 29 and then 0 on two new levels.
          intStack[top] = 29;
          this.stackTop = top + 2;
          intStack[next] = 0;
          return 0;
        }
      case 30:
        {
          int top = this.stackTop;
          int newTop = this.stackTop = top - 1;
          int[] intStack = this.intStack;
          // Integer division truncates toward zero: [7, 2] becomes [3] and [-7, 2] becomes [-3]. A
          // zero divisor throws ArithmeticException.
          intStack[top - 2] = intStack[top - 2] / intStack[newTop];
          return 0;
        }
      case 31:
        this.intStack[this.stackTop++] = 1;
        return 0;
      case 32:
        this.intStack[this.stackTop++] = 0;
        return 0;
      case 33:
        this.intStack[this.stackTop++] = 5;
        return 0;
      case 34:
        {
          Object[] objectStack = this.objectStack;
          int top = this.stackTop;
          this.stackTop = top + 1;
          // Stores the top object into slot 4 without popping it. The copy pushed above the top is
          // cleared again, so the height is unchanged.
          objectStack[top] = objectStack[top - 1];
          this.stackTop = top;
          Object value = objectStack[top];
          objectStack[top] = null;
          objectStack[4] = value;
          return 0;
        }
      case 35:
        {
          int top = this.stackTop;
          // Array store: the array sits at level top-3 of the object stack, the index at top-2 of
          // the int stack and the element at top-1 of the object stack. All three levels are
          // consumed. A non-Object[] value throws ClassCastException.
          int base = top - 3;
          this.stackTop = base;
          Object[] objectStack = this.objectStack;
          Object value = objectStack[base];
          objectStack[base] = null;
          Object[] array = (Object[]) value;
          int arrayIndex = this.intStack[top - 2];
          Object element = objectStack[top - 1];
          objectStack[top - 1] = null;
          array[arrayIndex] = element;
          return 0;
        }
      case 36:
        {
          Object[] objectStack = this.objectStack;
          int top = this.stackTop;
          int next = this.stackTop = top + 1;
          // Pushes slot 4's object and the int 2 on two consecutive levels.
          objectStack[top] = objectStack[4];
          int[] intStack = this.intStack;
          this.stackTop = top + 2;
          intStack[next] = 2;
          return 0;
        }
      case 37:
        {
          int top = this.stackTop;
          int base = top - 3;
          this.stackTop = base;
          Object[] objectStack = this.objectStack;
          Object value = objectStack[base];
          objectStack[base] = null;
          Object[] array = (Object[]) value;
          int arrayIndex = this.intStack[top - 2];
          Object element = objectStack[top - 1];
          objectStack[top - 1] = null;
          array[arrayIndex] = element;
          // After the store, keeps one level at base holding slot 4's object, so the height drops
          // by two instead of three.
          this.stackTop = top - 2;
          objectStack[base] = objectStack[4];
          return 0;
        }
      case 38:
        this.intStack[this.stackTop++] = 3;
        return 0;
      case 39:
        {
          int top = this.stackTop;
          int base = top - 3;
          this.stackTop = base;
          Object[] objectStack = this.objectStack;
          Object value = objectStack[base];
          objectStack[base] = null;
          Object[] array = (Object[]) value;
          int[] intStack = this.intStack;
          int arrayIndex = intStack[top - 2];
          Object element = objectStack[top - 1];
          objectStack[top - 1] = null;
          array[arrayIndex] = element;
          // Same as opcode 37, but also leaves int 4 at level top-2, so the height drops by only
          // one.
          int intTop = this.stackTop = top - 2;
          objectStack[base] = objectStack[4];
          this.stackTop = top - 1;
          intStack[intTop] = 4;
          return 0;
        }
      case 40:
        this.intStack[this.stackTop++] = 19;
        return 0;
      case 41:
        {
          int top = this.stackTop;
          int newTop = top - 1;
          this.stackTop = newTop;
          int[] intStack = this.intStack;
          // Same as opcode 27 plus a push of 128: [3, 4] becomes [7, 7, 128].
          intStack[top - 2] = intStack[top - 2] + intStack[newTop];
          this.stackTop = top;
          intStack[newTop] = intStack[top - 2];
          this.stackTop = top + 1;
          intStack[top] = 128;
          return 0;
        }
      case 42:
        {
          Object[] objectStack = this.objectStack;
          int top = this.stackTop;
          this.stackTop = top + 1;
          objectStack[top] = objectStack[top - 1];
          this.stackTop = top;
          Object value = objectStack[top];
          objectStack[top] = null;
          objectStack[4] = value;
          int[] intStack = this.intStack;
          // Same as opcode 34, then pushes int 1 on a new level.
          this.stackTop = top + 1;
          intStack[top] = 1;
          return 0;
        }
      default:
        // Unknown opcodes leave all state untouched and come back unchanged, so a nonzero return
        // marks them. Opcode 0 also lands here and returns 0.
        return opcode;
    }
    return 0;
  }

  public updateReaderState(Object argument) {
    // Seeds variable slot 4 with the argument, so opcodes 21 and 36 can push it before any store.
    objectStack[4] = argument;
    stackTop = 0;
    // Marks that no read window exists until opcode 2 runs.
    readIndex = -1;
  }

  public updateReaderState() {
    // Leaves slot 4 null, so loading it pushes null until opcode 34 or 42 stores into it.
    stackTop = 0;
    readIndex = -1;
  }

}
