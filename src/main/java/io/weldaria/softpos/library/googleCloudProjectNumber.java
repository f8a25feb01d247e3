/*
 * Runs a small stack machine over seven-slot int and object arrays that share one stack pointer,
 * so each index holds an int and an object side by side and any push advances both. The
 * constructor loads three objects into object slots 4, 5 and 6, which opcodes 4, 7, 8 and 33 copy
 * onto the top. Other opcodes push constants, do int arithmetic, or set flag, result or
 * framePointer for the caller to read between calls to interpret. The caller feeds opcodes one at
 * a time and sets operand before opcodes 1 and 3.
 */
package io.weldaria.softpos.library;

public class googleCloudProjectNumber {

  public long longRegister;
  /**
   * Index of the next free slot in every stack array; the top of the stack is at stackPointer - 1.
   */
  private int stackPointer;
  /**
   * Set by opcodes 5, 10, 19, 29 and 37, either to a 0/1 test result or to a raw popped int.
   */
  public int flag;
  public double doubleRegister;
  private final float[] floatStack = new float[7];

  public float floatRegister1;
  public float floatRegister2;
  /**
   * Set by opcodes 2 and 12 to an object taken off a slot, and that slot is then cleared.
   */
  public Object result;

  /**
   * Opcode 3 pushes this value, and opcode 1 uses it as the number of slots to drop.
   */
  public int operand;

  public double doubleRegister2;
  public long wideRegister;
  /**
   * Opcode 6 pushes this field, and opcode 32 makes it the only stack entry; the constructor's
   * parameter of the same name goes to slot 4, not here.
   */
  public Object initialValue;
  private final int[] intStack = new int[7];
  private final Object[] objectStack = new Object[7];
  private final double[] doubleStack = new double[7];
  private final long[] longStack = new long[7];

  /**
   * Set by opcode 1 to the depth left after its drop; opcodes 2 and 19 read upward from it and
   * advance it once per read.
   */
  private int framePointer;

  // Executes one stack-machine instruction; returns 0 when handled, otherwise the opcode itself.
  public int interpret(int opcode) {
    switch (opcode) {
      case 4:

        objectStack[stackPointer++] = objectStack[5];
        return 0;

      case 35:

        intStack[stackPointer++] = 113;
        return 0;

      case 38:

        objectStack[stackPointer++] = null;
        return 0;

      case 33:

        objectStack[stackPointer++] = objectStack[4];
        objectStack[stackPointer++] = objectStack[5];
        return 0;

      case 3:

        intStack[stackPointer++] = operand;
        return 0;

      case 18:

        // Duplicates the top int, then replaces the copy with its remainder mod 128, leaving x and
        // x % 128; 300 ends as 300, 44. Java's % keeps the dividend's sign, so -5 stays -5.
        intStack[stackPointer] = intStack[stackPointer - 1];
        stackPointer += 1;
        intStack[stackPointer++] = 128;
        intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[stackPointer - 1];
        stackPointer -= 1;
        return 0;

      case 36:

        intStack[stackPointer] = intStack[stackPointer - 1];
        stackPointer += 1;
        return 0;

      case 12:

        result = objectStack[stackPointer - 1];
        objectStack[stackPointer - 1] = null;
        return 0;

      case 17:

        intStack[stackPointer - 2] += intStack[stackPointer - 1];
        stackPointer -= 1;
        return 0;

      case 25:

        intStack[stackPointer++] = 2;
        return 0;

      case 10:

        Object left = objectStack[stackPointer - 2];
        objectStack[stackPointer - 2] = null;
        Object right = objectStack[stackPointer - 1];
        objectStack[stackPointer - 1] = null;
        stackPointer -= 2;
        // Compares references with ==, not equals, after both slots are cleared and popped.
        flag = left == right ? 1 : 0;
        return 0;

      case 27:

        intStack[stackPointer++] = 58;
        return 0;

      case 21:

        intStack[stackPointer++] = 27;
        intStack[stackPointer++] = 0;
        return 0;

      case 23:

        // Adds 7 to the top int and duplicates the sum: a top of 5 ends as 12, 12, one slot
        // deeper.
        intStack[stackPointer++] = 7;
        intStack[stackPointer - 2] = intStack[stackPointer - 2] + intStack[stackPointer - 1];
        stackPointer -= 1;
        intStack[stackPointer] = intStack[stackPointer - 1];
        stackPointer += 1;
        return 0;

      case 39:

        // The sum is written back to both of the top two slots; the stack depth is unchanged.
        intStack[stackPointer - 2] += intStack[stackPointer - 1];
        intStack[stackPointer - 1] = intStack[stackPointer - 2];
        return 0;

      case 34:

        // Computes 2 % 2 in place, so the net effect is one pushed 0.
        intStack[stackPointer++] = 2;
        intStack[stackPointer++] = 2;
        intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[stackPointer - 1];
        stackPointer -= 1;
        return 0;

      case 40:

        // Pops an object and writes that int array's length into the int slot at the same index,
        // so the depth is unchanged; an object that is not an int[] throws ClassCastException.
        Object array = objectStack[stackPointer - 1];
        objectStack[stackPointer - 1] = null;
        intStack[stackPointer - 1] = ((int[]) array).length;
        return 0;

      case 11:

        stackPointer -= 1;
        objectStack[stackPointer] = null;
        return 0;

      case 13:

        intStack[stackPointer++] = 2;
        intStack[stackPointer++] = 2;
        return 0;

      case 15:
        return 0;

      case 7:

        objectStack[stackPointer++] = objectStack[4];
        return 0;

      case 41:

        intStack[stackPointer++] = 74;
        return 0;

      case 1:

        // Drops operand slots and records the new depth as the frame start: depth 5 with operand 2
        // leaves depth and framePointer at 3.
        stackPointer -= operand;
        framePointer = stackPointer;
        return 0;

      case 8:

        objectStack[stackPointer++] = objectStack[6];
        return 0;

      case 5:

        stackPointer -= 1;
        // Pops and sets flag to 1 for nonzero; opcode 37 is the inverse test and opcode 29 stores
        // the raw value.
        flag = intStack[stackPointer] != 0 ? 1 : 0;
        return 0;

      case 29:

        stackPointer -= 1;
        flag = intStack[stackPointer];
        return 0;

      case 26:

        intStack[stackPointer - 2] %= intStack[stackPointer - 1];
        stackPointer -= 1;
        return 0;

      case 37:

        stackPointer -= 1;
        flag = intStack[stackPointer] == 0 ? 1 : 0;
        return 0;

      case 24:

        intStack[stackPointer++] = 128;
        intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[stackPointer - 1];
        stackPointer -= 1;
        return 0;

      case 16:

        intStack[stackPointer++] = 111;
        return 0;

      case 30:

        intStack[stackPointer++] = 1;
        return 0;

      case 31:

        intStack[stackPointer++] = 0;
        return 0;

      case 2:

        result = objectStack[framePointer++];
        objectStack[framePointer - 1] = null;
        return 0;

      case 14:

        // Computes the remainder, then pops both operands, so no value stays on the stack, and
        // clears the object slot at the new top index.
        intStack[stackPointer - 2] %= intStack[stackPointer - 1];
        stackPointer -= 2;
        objectStack[stackPointer] = null;
        return 0;

      case 22:

        // Integer division truncates toward zero; a zero divisor throws ArithmeticException.
        intStack[stackPointer - 2] /= intStack[stackPointer - 1];
        stackPointer -= 1;
        return 0;

      case 42:

        intStack[stackPointer++] = 37;
        return 0;

      case 20:

        intStack[stackPointer++] = 2;
        intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[stackPointer - 1];
        stackPointer -= 1;
        return 0;

      case 28:

        intStack[stackPointer++] = 0;
        return 0;

      case 9:

        objectStack[stackPointer] = objectStack[stackPointer - 1];
        stackPointer += 1;
        return 0;

      case 6:

        objectStack[stackPointer++] = initialValue;
        return 0;

      case 32:

        // Clears every object slot below the pointer before reseeding slot 0, so the stack holds
        // one entry.
        for (int i = stackPointer - 1; i >= 0; i--) objectStack[i] = null;

        objectStack[0] = initialValue;
        stackPointer = 1;
        return 0;

      case 19:

        flag = intStack[framePointer++];
        return 0;

      default:
    }

    return opcode;
  }

  public googleCloudProjectNumber(Object initialValue, Object secondValue, Object thirdValue) {
    // Opcodes 4, 7, 8 and 33 read these slots by fixed index, whatever the stack depth.
    this.objectStack[4] = initialValue;
    this.objectStack[5] = secondValue;
    this.objectStack[6] = thirdValue;
    stackPointer = 0;
    // Starts with an empty stack and no frame; opcode 1 sets framePointer before opcodes 2 and 19
    // read from it.
    framePointer = -1;
  }
}
