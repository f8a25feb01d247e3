/*
 * Runs single opcodes against a small fixed-size stack machine: a caller sets argCount and
 * initialValue, then feeds opcodes one at a time to execute, which moves values between an object
 * stack, an int stack and fixed object slots, and reports outcomes through cmpResult and
 * returnValue. Both stacks share one stack pointer, so a push onto either advances the same index.
 * The constructor puts its two arguments in object slots 4 and 5, which several opcodes read as
 * locals alongside scratch slot 6. Opcode 2 must run before 3 or 14, because the frame pointer
 * starts at -1.
 */
package io.weldaria.softpos.trustsdk.a.b;

/**
 * Operand-stack frame for an interpreted routine: each opcode passed to {@link #execute(int)}
 * manipulates the object and int stacks. Returns 0 for handled opcodes, otherwise the opcode itself.
 */
public class getSecurityOk { public int execute(int opcode) {
    switch (opcode) {
      case 1:
        this.objectStack[this.stackPointer++] = this.objectStack[4];
        break;
      case 2:
        // Drops argCount entries and starts the frame at the new top, so opcodes 3 and 14 then
        // read upward from there.
        this.stackPointer -= this.argCount;
        this.framePointer = this.stackPointer;
        break;
      case 3:
        // Reads the frame slot and advances the frame pointer, then clears the slot it read so the
        // array no longer holds the reference.
        this.returnValue = this.objectStack[this.framePointer++];
        this.objectStack[this.framePointer - 1] = null;
        break;
      case 4:
        this.objectStack[this.stackPointer++] = this.initialValue;
        break;
      case 5:
        this.objectStack[this.stackPointer++] = this.objectStack[5];
        break;
      case 6: {
        Object[] stack = this.objectStack;
        int sp = this.stackPointer;
        this.stackPointer = sp + 1;
        // Pushes slot 5 then slot 4, leaving slot 4's value on top.
        stack[sp] = this.objectStack[5];
        this.stackPointer = sp + 2;
        stack[sp + 1] = this.objectStack[4];
        break;
      }
      case 7:
        // Pops an object; a non-null value gives cmpResult 0 and null gives 1.
        this.cmpResult = this.objectStack[--this.stackPointer] != null ? 0 : 1;
        this.objectStack[this.stackPointer] = null;
        break;
      case 8: {
        Object[] stack = this.objectStack;
        int sp = this.stackPointer;
        this.stackPointer = sp + 1;
        stack[sp] = stack[sp - 1];
        break;
      }
      case 9: {
        int sp = this.stackPointer - 1;
        this.stackPointer = sp;
        this.objectStack[sp] = null;
        break;
      }
      case 10:
        this.objectStack[this.stackPointer++] = null;
        break;
      case 11: {
        Object[] stack = this.objectStack;
        int sp = this.stackPointer;
        this.stackPointer = sp - 1;
        // Saves the popped top into scratch slot 6, then puts slot 5 in its place and restores the
        // pointer, so the depth is unchanged.
        stack[6] = stack[sp - 1];
        this.objectStack[this.stackPointer] = null;
        this.objectStack[this.stackPointer] = this.objectStack[5];
        this.stackPointer = sp;
        break;
      }
      case 12:
        this.objectStack[this.stackPointer++] = this.objectStack[6];
        break;
      case 13:
        this.intStack[this.stackPointer++] = this.argCount;
        break;
      case 14:
        this.cmpResult = this.intStack[this.framePointer++];
        break;
      case 15:
        this.intStack[this.stackPointer++] = 2;
        this.intStack[this.stackPointer++] = 2;
        break;
      case 16:
        // Stores the remainder of the second-from-top by the top into the lower slot and then
        // drops both entries.
        this.intStack[this.stackPointer - 2] = this.intStack[this.stackPointer - 2] % this.intStack[this.stackPointer - 1];
        this.objectStack[this.stackPointer - 2] = null;
        this.stackPointer -= 2;
        break;
      case 17:
        break;
      case 18:
        // Peeks rather than pops: the pointer is left where it was.
        this.returnValue = this.objectStack[this.stackPointer - 1];
        this.objectStack[this.stackPointer - 1] = null;
        return 0;
      case 19:
        this.intStack[this.stackPointer++] = 31;
        break;
      case 20:
        this.intStack[this.stackPointer - 2] = this.intStack[this.stackPointer - 2] + this.intStack[this.stackPointer - 1];
        this.stackPointer--;
        break;
      case 21: {
        int[] ints = this.intStack;
        int sp = this.stackPointer;
        this.stackPointer = sp + 1;
        ints[sp] = ints[sp - 1];
        break;
      }
      case 22: {
        int[] ints = this.intStack;
        int sp = this.stackPointer;
        this.stackPointer = sp + 1;
        ints[sp] = 128;
        this.stackPointer = sp;
        // Pushes 128 and folds it back in at once, so the top becomes its remainder mod 128 with
        // no change in depth, e.g. 300 becomes 44.
        ints[sp - 1] = ints[sp - 1] % ints[sp];
        break;
      }
      case 23: {
        int[] ints = this.intStack;
        int sp = this.stackPointer;
        this.stackPointer = sp + 1;
        ints[sp] = 2;
        break;
      }
      case 24:
        this.intStack[this.stackPointer - 2] = this.intStack[this.stackPointer - 2] % this.intStack[this.stackPointer - 1];
        this.stackPointer--;
        break;
      case 25:
        // Pops an int; zero gives cmpResult 0 and any other value gives 1, the reverse of opcode
        // 29.
        this.cmpResult = this.intStack[--this.stackPointer] == 0 ? 0 : 1;
        break;
      case 26: {
        int[] ints = this.intStack;
        int sp = this.stackPointer;
        this.stackPointer = sp + 1;
        ints[sp] = 21;
        // Adds 21 to the top and then duplicates the sum, so the stack grows by one, e.g. top 5
        // becomes 26, 26.
        ints[sp - 1] = ints[sp - 1] + ints[sp];
        this.stackPointer = sp + 1;
        ints[sp] = ints[sp - 1];
        break;
      }
      case 27:
        this.intStack[this.stackPointer++] = 128;
        break;
      case 28: {
        int[] ints = this.intStack;
        int sp = this.stackPointer;
        this.stackPointer = sp + 1;
        ints[sp] = 2;
        this.stackPointer = sp;
        ints[sp - 1] = ints[sp - 1] % ints[sp];
        break;
      }
      case 29:
        this.cmpResult = this.intStack[--this.stackPointer] != 0 ? 0 : 1;
        break;
      case 30:
        this.intStack[this.stackPointer++] = 67;
        break;
      case 31:
        this.intStack[this.stackPointer++] = 58;
        break;
      case 32:
        this.intStack[this.stackPointer++] = 0;
        break;
      case 33:
        // Integer division of the second-from-top by the top, truncating toward zero; a zero
        // divisor throws ArithmeticException.
        this.intStack[this.stackPointer - 2] = this.intStack[this.stackPointer - 2] / this.intStack[this.stackPointer - 1];
        this.stackPointer--;
        break;
      case 34:
        this.intStack[this.stackPointer++] = 73;
        break;
      case 35: {
        int[] ints = this.intStack;
        int sp = this.stackPointer;
        this.stackPointer = sp - 1;
        // Pops two ints and pushes their sum twice, e.g. 3, 4 becomes 7, 7.
        ints[sp - 2] = ints[sp - 2] + ints[sp - 1];
        this.stackPointer = sp;
        this.intStack[sp - 1] = ints[sp - 2];
        break;
      }
      case 36:
        this.cmpResult = this.intStack[--this.stackPointer];
        break;
      case 37:
        this.intStack[this.stackPointer++] = 1;
        break;
      case 38:
        this.intStack[this.stackPointer++] = 0;
        break;
      case 39:
        this.intStack[this.stackPointer++] = 49;
        break;
      case 40:
        this.intStack[this.stackPointer++] = 9;
        break;
      case 41:
        // Clears every slot below the pointer before resetting, so a stack deeper than four also
        // wipes slots 4 and 5.
        for (int i = this.stackPointer - 1; i >= 0; i--) {
          this.objectStack[i] = null;
        }
        this.stackPointer = 1;
        this.objectStack[0] = this.initialValue;
        break;
      case 42: {
        int[] ints = this.intStack;
        int sp = this.stackPointer;
        this.stackPointer = sp + 1;
        ints[sp] = 99;
        // Same shape as opcode 26 with 99: top 1 becomes 100, 100.
        ints[sp - 1] = ints[sp - 1] + ints[sp];
        this.stackPointer = sp + 1;
        ints[sp] = ints[sp - 1];
        break;
      }
      case 43: {
        int[] ints = this.intStack;
        int sp = this.stackPointer;
        this.stackPointer = sp + 1;
        ints[sp] = 61;
        break;
      }
      case 44:
        this.intStack[this.stackPointer++] = 10;
        break;
      default:
        // Opcode 0 also arrives here and returns 0, so a caller cannot tell it from a handled
        // opcode.
        return opcode;
    }
    return 0;
  }

  public int argCount;
  public int cmpResult;
  /**
   * Holds at most seven ints; a push past index 6 throws ArrayIndexOutOfBoundsException.
   */
  private final int[] intStack = new int[7];
  public Object returnValue;
  public double doubleValue;
  /**
   * Slots 4 and 5 hold the constructor arguments and slot 6 is scratch for opcodes 11 and 12, yet
   * pushes use the same array from index 0.
   */
  private final Object[] objectStack = new Object[7];
  public Object initialValue;
  private final double[] doubleStack = new double[7];
  public long longValue;
  public float floatValue;
  private final long[] longStack = new long[7];
  private final float[] floatStack = new float[7];
  public long longResult;
  /**
   * Next free index, shared by the int and object stacks.
   */
  private int stackPointer;
  public double doubleResult;
  public float floatResult;
  /**
   * Starts at -1, so opcode 3 or 14 before opcode 2 indexes out of bounds.
   */
  private int framePointer;

  public getSecurityOk(Object objArg, Object objArg2) {
    objectStack[4] = objArg;
    objectStack[5] = objArg2;
    stackPointer = 0;
    framePointer = -1;
  }

  }
