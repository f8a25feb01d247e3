/*
 * Runs a small stack machine, one opcode per call to execute. The caller sets intInput or
 * objectInput, calls execute, and then reads intResult or objectResult. Five typed arrays of five
 * slots each share one stack pointer, so an int push and an object push advance the same index.
 * The constructor parks a value in object slot 4, which opcode 2 can push. Opcode 3 fixes a read
 * position that opcodes 4 and 16 then walk upward from.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: every call to {@link #execute(int)} runs one opcode
 * against the int and object stacks. Unknown opcodes are returned unchanged.
 */
public class onFailureL29976 {
  public long firstLong;
  public long secondLong;
  public double firstDouble;
  public int intInput;
  public Object objectResult;
  public float firstFloat;
  public Object objectInput;
  public int intResult;
  public double secondDouble;
  public float secondFloat;

  private final int[] intStack = new int[5];

  private final long[] longStack = new long[5];

  private final float[] floatStack = new float[5];

  private final double[] doubleStack = new double[5];

  private final Object[] objectStack = new Object[5];

  /**
   * One index for every typed stack, starting at 0; a sixth push without pops throws
   * ArrayIndexOutOfBoundsException.
   */
  private int sp;

  // Read position for opcodes 4 and 16; set by opcode 3
  private int pc;

  /**
   * Handled opcodes return 0 whether they exit by return or by break; any other value, including 0
   * and negatives, comes back as is, so execute(40) returns 40.
   */
  public int execute(int opcode) {
    int one = 1;
    switch (opcode) {
      case 1:
        this.objectStack[this.sp++] = objectInput;
        return 0;
      case 2:
        {
          Object[] objects = this.objectStack;
          // Copies the constructor's value to the top; with sp at 4 it writes slot 4 onto itself
          // and sp becomes 5.
          objects[this.sp++] = objects[4];
          return 0;
        }
      case 3:
        // Drops intInput slots and starts reading at the new top, for example sp 3 with intInput 2
        // gives sp 1 and pc 1.
        this.pc = this.sp -= intInput;
        return 0;
      case 4:
        {
          Object[] objects = this.objectStack;
          int index = this.pc;
          this.pc = index + 1;
          Object value = objects[index];
          // Clearing the slot means each object handed out by opcode 4 is read only once.
          objects[index] = null;
          objectResult = value;
          return 0;
        }
      case 5:
        {
          // swap the two topmost objects
          Object[] objects = this.objectStack;
          int top = this.sp;
          Object tos = objects[top - 1];
          objects[top - 1] = null;
          Object nos = objects[top - 2];
          objects[top - 2] = null;
          objects[top - 1] = nos;
          objects[top - 2] = tos;
          return 0;
        }
      case 6:
        this.intStack[this.sp++] = intInput;
        return 0;
      case 7:
        intResult = this.intStack[--this.sp];
        return 0;
      case 8:
        {
          int top = this.sp;
          // Pops an int index and replaces the array two slots down with its element: sp 2,
          // objects[0] {7,8,9} and ints[1] 2 give ints[0] 9 and sp 1.
          int index = this.sp = top - 1;
          int[] ints = this.intStack;
          Object[] objects = this.objectStack;
          Object array = objects[top - 2];
          objects[top - 2] = null;
          ints[top - 2] = ((int[]) array)[ints[index]];
          return 0;
        }
      case 9:
        {
          Object[] objects = this.objectStack;
          int top = this.sp;
          // Peeks without popping, so sp stays the same while the slot is emptied.
          Object value = objects[top - 1];
          objects[top - 1] = null;
          objectResult = value;
          return 0;
        }
      case 10:
        {
          int[] ints = this.intStack;
          int top = this.sp;
          // Pushes two 2s, raising sp by two.
          int next = this.sp = top + 1;
          ints[top] = 2;
          this.sp = top + 2;
          ints[next] = 2;
          return 0;
        }
      case 11:
        {
          int top = this.sp;
          int index = this.sp = top - 1;
          int[] ints = this.intStack;
          // Pops the divisor; a zero divisor throws ArithmeticException, and the sign follows the
          // dividend, so -7 % 2 is -1.
          ints[top - 2] = ints[top - 2] % ints[index];
          return 0;
        }
      case 12:
        {
          int index = --this.sp;
          this.objectStack[index] = null;
          return 0;
        }
      case 13:
        break;
      case 14:
        this.intStack[this.sp++] = 15;
        break;
      case 15:
        {
          int top = this.sp;
          int index = top - 1;
          this.sp = index;
          int[] ints = this.intStack;
          // Adds the top two, puts the sum in both slots and pushes 128: ints 3,4 at sp 2 become
          // 7,7,128 at sp 3.
          ints[top - 2] = ints[top - 2] + ints[index];
          this.sp = top;
          ints[index] = ints[top - 2];
          this.sp = top + 1;
          ints[top] = 128;
          return 0;
        }
      case 16:
        intResult = this.intStack[this.pc++];
        return 0;
      case 17:
        {
          int index = --this.sp;
          // Pops and returns 1 only for zero; opcode 30 is its opposite.
          intResult = this.intStack[index] != 0 ? 0 : one;
          return 0;
        }
      case 18:
        {
          int[] ints = this.intStack;
          int top = this.sp;
          this.sp = top + 1;
          ints[top] = 2;
          this.sp = top;
          // Replaces the top with itself mod 2 without changing sp, so 7 becomes 1.
          ints[top - 1] = ints[top - 1] % ints[top];
          return 0;
        }
      case 19:
        {
          Object[] objects = this.objectStack;
          int top = this.sp;
          this.sp = top + 1;
          objects[top] = null;
          int[] ints = this.intStack;
          Object array = objects[top];
          objects[top] = null;
          ints[top] = ((int[]) array).length;
          return 0;
        }
      case 20:
        {
          int[] ints = this.intStack;
          int top = this.sp;
          this.sp = top + 1;
          ints[top] = 55;
          this.sp = top;
          // Adds 55 to the top in place, so 3 becomes 58.
          ints[top - 1] = ints[top - 1] + ints[top];
          return 0;
        }
      case 21:
        {
          int[] ints = this.intStack;
          int top = this.sp;
          int next = this.sp = top + 1;
          // Duplicates the top and then pushes 128, raising sp by two.
          ints[top] = ints[top - 1];
          this.sp = top + 2;
          ints[next] = 128;
          return 0;
        }
      case 22:
        this.intStack[this.sp++] = 43;
        return 0;
      case 23:
        this.intStack[this.sp++] = 45;
        return 0;
      case 24:
        {
          // reset the object stack, leaving only the input object
          for (int index = this.sp - 1; index >= 0; index--) {
            this.objectStack[index] = null;
          }
          // Because sp is shared, the int stack also ends with depth 1.
          Object[] objects = this.objectStack;
          this.sp = 1;
          objects[0] = objectInput;
          return 0;
        }
      case 25:
        this.intStack[this.sp++] = 2;
        return 0;
      case 26:
        {
          int[] ints = this.intStack;
          int top = this.sp;
          this.sp = top + 1;
          ints[top] = 2;
          this.sp = top;
          // After the mod-2 step it pops and clears the object slot at that index: ints[1] 5 at sp
          // 2 leaves ints[1] 1, sp 1, objects[1] null.
          ints[top - 1] = ints[top - 1] % ints[top];
          int index = this.sp = top - 1;
          this.objectStack[index] = null;
          return 0;
        }
      case 27:
        this.intStack[this.sp++] = 57;
        return 0;
      case 28:
        {
          int top = this.sp;
          int index = top - 1;
          this.sp = index;
          int[] ints = this.intStack;
          // Like opcode 15 but without pushing 128: both top slots end with the sum and sp is
          // unchanged.
          ints[top - 2] = ints[top - 2] + ints[index];
          this.sp = top;
          ints[index] = ints[top - 2];
          return 0;
        }
      case 29:
        this.intStack[this.sp++] = 128;
        return 0;
      case 30:
        {
          int index = --this.sp;
          intResult = this.intStack[index] == 0 ? 0 : one;
          return 0;
        }
      case 31:
        {
          int[] ints = this.intStack;
          int top = this.sp;
          this.sp = top + 1;
          ints[top] = 65;
          this.sp = top;
          // Adds 65 to the top in place.
          ints[top - 1] = ints[top - 1] + ints[top];
          return 0;
        }
      case 32:
        {
          int top = this.sp;
          int index = this.sp = top - 1;
          int[] ints = this.intStack;
          // Pops and adds into the slot below: 3,4 become 7 with sp one lower.
          ints[top - 2] = ints[top - 2] + ints[index];
          return 0;
        }
      case 33:
        this.objectStack[this.sp++] = null;
        return 0;
      case 34:
        {
          int[] ints = this.intStack;
          int top = this.sp;
          Object[] objects = this.objectStack;
          Object array = objects[top - 1];
          objects[top - 1] = null;
          // The length goes into the array's int slot and sp then drops below it, so the length
          // sits just above the new top.
          ints[top - 1] = ((int[]) array).length;
          objects[this.sp = top - 1] = null;
          return 0;
        }
      case 35:
        this.intStack[this.sp++] = 82;
        return 0;
      case 36:
        this.intStack[this.sp++] = 31;
        return 0;
      default:
        return opcode;
    }
    return 0;
  }

  // The constructor argument is kept in the last object slot
  public onFailureL29976(Object value) {
    // Since pc starts at -1, opcode 3 must run before opcode 4 or 16, or those reads go out of
    // bounds.
    objectStack[4] = value;
    sp = 0;
    pc = -1;
  }
}
