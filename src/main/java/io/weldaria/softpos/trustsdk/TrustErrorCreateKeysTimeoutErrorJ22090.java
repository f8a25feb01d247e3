/*
 * Interprets small numeric instructions against a fixed-size operand stack, one opcode per call to
 * execute. The typed arrays share one stackPointer, so pushing an int or an object uses the same
 * position, and popping either type frees it. High indices of the same arrays (objects 11 to 18,
 * ints 12, 14 and 18) act as named registers that opcodes store to and reload from. The
 * constructor seeds object registers 11 and 12. Callers set input and argCount before the opcodes
 * that read them, then collect outcomes from result, longResult and objectResult.
 */
package io.weldaria.softpos.trustsdk;

public class TrustErrorCreateKeysTimeoutErrorJ22090 {
  /**
   * Every typed stack is 19 long and the registers sit inside that range, so an operand stack
   * deeper than 11 positions overwrites register 11 onward, and one deeper than 19 throws
   * ArrayIndexOutOfBoundsException.
   */
  private final int[] intStack = new int[19];

  private final long[] longStack = new long[19];

  private final float[] floatStack = new float[19];

  private final double[] doubleStack = new double[19];

  private final Object[] objectStack = new Object[19];

  /**
   * Next free position, shared by every typed stack; it starts at 0 and only opcode 71 resets it
   * to 0.
   */
  private int stackPointer;

  /**
   * Object pushed by opcodes 1 and 71.
   */
  public Object input;

  /**
   * How many entries opcode 3 drops from the top to open an argument window; opcode 6 also pushes
   * it as an int.
   */
  public int argCount;

  /**
   * Written by opcodes 10, 15, 55, 63 and 66; of these, 15, 55 and 63 store 1 or 0 as a yes/no
   * outcome.
   */
  public int result;

  public long longResult;

  public Object objectResult;

  public float floatSlot, floatSlotTwo;

  public double doubleSlot, doubleSlotTwo;

  public long longSlot;

  /**
   * Cursor for the sequential reads of opcodes 4, 10 and 33; it is -1 until opcode 3 runs, so
   * reading before then throws.
   */
  private int readIndex;

  // Runs one stack-machine instruction; returns 0 when handled, otherwise the opcode itself.
  public int execute(int opcode) {
    // Opcodes outside 1 to 71, including 0 and negatives, skip the switch and come back unchanged.
    switch (opcode) {
    case 1:
      objectStack[stackPointer++] = input;
      return 0;
    case 2:
      objectStack[stackPointer++] = objectStack[12];
      return 0;
    case 3:
      // Drops argCount positions and points readIndex at the lowest, so 4, 10 and 33 then read
      // those entries bottom to top; with stackPointer 5 and argCount 2, readIndex becomes 3.
      stackPointer -= argCount;
      readIndex = stackPointer;
      return 0;
    case 4: {
      Object value = objectStack[readIndex];
      // Clears the entry so the stack keeps no reference to the object it hands out.
      objectStack[readIndex] = null;
      readIndex++;
      objectResult = value;
      return 0;
    }
    case 5:
      intStack[stackPointer++] = 1;
      return 0;
    case 6:
      intStack[stackPointer++] = argCount;
      return 0;
    case 7:
      intStack[stackPointer++] = 16;
      return 0;
    case 8:
      stackPointer--;
      // Arithmetic shift keeps the sign, and Java uses only the low five bits of the count, so a
      // count of 33 shifts by 1; opcode 7 then 8 gives x >> 16.
      intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
      return 0;
    case 9:
      stackPointer--;
      intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
      return 0;
    case 10:
      // Reads from the argument window, not the top, and leaves stackPointer alone.
      result = intStack[readIndex++];
      return 0;
    case 11:
      intStack[stackPointer++] = 1;
      intStack[stackPointer++] = 0;
      return 0;
    case 12:
      intStack[stackPointer++] = 0;
      return 0;
    case 13:
      // Duplicates the top object reference; the int at the new position keeps whatever it held.
      objectStack[stackPointer] = objectStack[stackPointer - 1];
      stackPointer++;
      return 0;
    case 14:
      stackPointer--;
      intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
      return 0;
    case 15: {
      stackPointer--;
      Object value = objectStack[stackPointer];
      objectStack[stackPointer] = null;
      // 1 means the popped object was non-null.
      result = (value == null) ? 0 : 1;
      return 0;
    }
    case 16: {
      stackPointer--;
      Object value = objectStack[stackPointer];
      objectStack[stackPointer] = null;
      // Moves the top object to register 13 and the one below it to register 15, freeing two
      // positions.
      objectStack[13] = value;
      stackPointer--;
      Object second = objectStack[stackPointer];
      objectStack[stackPointer] = null;
      objectStack[15] = second;
      return 0;
    }
    case 17:
      // Pops the top int into register intStack[14], which 19, 29, 38 and 57 push back.
      intStack[14] = intStack[--stackPointer];
      return 0;
    case 18:
      objectStack[stackPointer++] = objectStack[13];
      return 0;
    case 19: {
      stackPointer--;
      Object value = objectStack[stackPointer];
      objectStack[stackPointer] = null;
      objectStack[16] = value;
      // One pop then two pushes, register int 14 then object register 15, so the stack grows by
      // one.
      intStack[stackPointer] = intStack[14];
      stackPointer++;
      objectStack[stackPointer] = objectStack[15];
      stackPointer++;
      return 0;
    }
    case 20:
      objectStack[stackPointer++] = objectStack[16];
      return 0;
    case 21:
      objectStack[--stackPointer] = null;
      return 0;
    case 22:
      objectStack[stackPointer++] = null;
      return 0;
    case 23:
      // Writes 20 just above the top as scratch, adds it to the top, then overwrites the scratch
      // with 6 and keeps it: a top of 5 becomes 25 with 6 above.
      intStack[stackPointer] = 20;
      intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
      intStack[stackPointer++] = 6;
      return 0;
    case 24:
      intStack[stackPointer++] = 0;
      intStack[stackPointer++] = 0;
      return 0;
    case 25: {
      stackPointer--;
      Object value = objectStack[stackPointer];
      objectStack[stackPointer] = null;
      objectStack[13] = value;
      stackPointer--;
      Object second = objectStack[stackPointer];
      objectStack[stackPointer] = null;
      objectStack[17] = second;
      return 0;
    }
    case 26: {
      stackPointer--;
      Object value = objectStack[stackPointer];
      objectStack[stackPointer] = null;
      objectStack[16] = value;
      return 0;
    }
    case 27: {
      stackPointer--;
      Object value = objectStack[stackPointer];
      objectStack[stackPointer] = null;
      objectStack[15] = value;
      return 0;
    }
    case 28: {
      stackPointer--;
      Object value = objectStack[stackPointer];
      objectStack[stackPointer] = null;
      objectStack[18] = value;
      return 0;
    }
    case 29:
      intStack[stackPointer] = intStack[14];
      stackPointer++;
      objectStack[stackPointer] = objectStack[15];
      stackPointer++;
      return 0;
    case 30:
      objectStack[stackPointer] = objectStack[16];
      stackPointer++;
      objectStack[stackPointer] = objectStack[17];
      stackPointer++;
      return 0;
    case 31:
      objectStack[stackPointer++] = objectStack[18];
      return 0;
    case 32:
      objectStack[--stackPointer] = null;
      objectStack[--stackPointer] = null;
      return 0;
    case 33:
      // Because the stacks are parallel, this is the long at the same position as any int or
      // object there.
      longResult = longStack[readIndex++];
      return 0;
    case 34:
      longStack[stackPointer++] = 0L;
      return 0;
    case 35:
      // Negates in place; Integer.MIN_VALUE stays unchanged through overflow.
      intStack[stackPointer - 1] = -intStack[stackPointer - 1];
      return 0;
    case 36: {
      stackPointer--;
      Object value = objectStack[stackPointer];
      objectStack[stackPointer] = null;
      objectStack[13] = value;
      stackPointer--;
      Object second = objectStack[stackPointer];
      objectStack[stackPointer] = null;
      // Three pops: the top goes to register 13, the next to 18, the third to 17.
      objectStack[18] = second;
      stackPointer--;
      Object third = objectStack[stackPointer];
      objectStack[stackPointer] = null;
      objectStack[17] = third;
      return 0;
    }
    case 37: {
      stackPointer--;
      Object value = objectStack[stackPointer];
      objectStack[stackPointer] = null;
      objectStack[13] = value;
      return 0;
    }
    case 38:
      intStack[stackPointer++] = intStack[14];
      return 0;
    case 39:
      objectStack[stackPointer++] = objectStack[15];
      return 0;
    case 40:
      objectStack[stackPointer++] = objectStack[17];
      return 0;
    case 41:
      objectStack[stackPointer] = objectStack[18];
      stackPointer++;
      objectStack[stackPointer] = objectStack[13];
      stackPointer++;
      return 0;
    case 42:
      intStack[stackPointer] = 16;
      // Same scratch trick as 23: with a under b, one position remains holding a - (b >> 16), so
      // 100 under 196608 gives 100 - 3 = 97.
      intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
      stackPointer--;
      intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
      return 0;
    case 43: {
      // Pops one int into intStack[12], then two objects into registers 13 and 14; each pop takes
      // one position whatever its type.
      intStack[12] = intStack[--stackPointer];
      Object value = objectStack[--stackPointer];
      objectStack[stackPointer] = null;
      objectStack[13] = value;
      Object second = objectStack[--stackPointer];
      objectStack[stackPointer] = null;
      objectStack[14] = second;
      return 0;
    }
    case 44: {
      stackPointer--;
      Object value = objectStack[stackPointer];
      objectStack[stackPointer] = null;
      objectStack[17] = value;
      return 0;
    }
    case 45:
      // Copies the top int into register intStack[18] without popping it.
      intStack[stackPointer - 1] = intStack[18] = intStack[stackPointer - 1];
      return 0;
    case 46:
      // Pushes registers 15, 14 and 13, in that order.
      objectStack[stackPointer] = objectStack[15];
      stackPointer++;
      objectStack[stackPointer] = objectStack[14];
      stackPointer++;
      objectStack[stackPointer] = objectStack[13];
      stackPointer++;
      return 0;
    case 47:
      intStack[stackPointer++] = intStack[12];
      return 0;
    case 48: {
      // Unlike opcode 4, hands out the top object without moving stackPointer, so the nulled
      // position still counts as occupied.
      Object value = objectStack[stackPointer - 1];
      objectStack[stackPointer - 1] = null;
      objectResult = value;
      return 0;
    }
    case 49:
      intStack[stackPointer++] = 2;
      return 0;
    case 50:
      stackPointer--;
      // Java's remainder takes the dividend's sign (-3 % 2 is -1), and a zero divisor throws
      // ArithmeticException.
      intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
      return 0;
    case 51:
      intStack[stackPointer++] = 2;
      intStack[stackPointer++] = 2;
      return 0;
    case 52:
      stackPointer--;
      intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
      // After the remainder, the pointer drops once more, freeing both operand positions and
      // clearing the object at the lower one.
      objectStack[--stackPointer] = null;
      return 0;
    case 53:
      intStack[stackPointer++] = 101;
      return 0;
    case 54:
      stackPointer--;
      // With a under b, leaves a + b twice followed by 128: 3 under 4 becomes 7, 7, 128.
      intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
      intStack[stackPointer] = intStack[stackPointer - 1];
      stackPointer++;
      intStack[stackPointer++] = 128;
      return 0;
    case 55:
      // 1 when the popped int is zero, the inverse of opcode 63.
      result = (intStack[--stackPointer] == 0) ? 1 : 0;
      return 0;
    case 56:
      // The scratch 2 is not pushed, so the top becomes its remainder by 2 at the same depth: 7
      // becomes 1, -7 becomes -1.
      intStack[stackPointer] = 2;
      intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
      return 0;
    case 57: {
      stackPointer--;
      Object value = objectStack[stackPointer];
      objectStack[stackPointer] = null;
      objectStack[18] = value;
      // Same as opcode 19 except the popped object goes to register 18.
      intStack[stackPointer] = intStack[14];
      stackPointer++;
      objectStack[stackPointer] = objectStack[15];
      stackPointer++;
      return 0;
    }
    case 58:
      objectStack[stackPointer] = objectStack[16];
      stackPointer++;
      objectStack[stackPointer] = objectStack[17];
      stackPointer++;
      objectStack[stackPointer] = objectStack[18];
      stackPointer++;
      return 0;
    case 59: {
      objectStack[stackPointer] = null;
      stackPointer++;
      Object value = objectStack[stackPointer - 1];
      objectStack[stackPointer - 1] = null;
      intStack[stackPointer - 1] = ((int[]) value).length;
      return 0;
    }
    case 60:
      intStack[stackPointer++] = 53;
      return 0;
    case 61:
      intStack[stackPointer] = intStack[stackPointer - 1];
      stackPointer++;
      return 0;
    case 62:
      // Top becomes its remainder by 128 in place: 300 becomes 44.
      intStack[stackPointer] = 128;
      intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
      return 0;
    case 63:
      result = (intStack[--stackPointer] != 0) ? 1 : 0;
      return 0;
    case 64:
      intStack[stackPointer++] = 81;
      return 0;
    case 65:
      // Duplicates the top int and then pushes 128, two positions in all.
      intStack[stackPointer] = intStack[stackPointer - 1];
      stackPointer++;
      intStack[stackPointer++] = 128;
      return 0;
    case 66:
      result = intStack[--stackPointer];
      return 0;
    case 67:
      intStack[stackPointer++] = 25;
      return 0;
    case 68:
      intStack[stackPointer++] = 18;
      return 0;
    case 69:
      intStack[stackPointer++] = 84;
      return 0;
    case 70:
      intStack[stackPointer++] = 69;
      return 0;
    case 71:
      // Nulls every object below the pointer, then restarts the stack with input as its only
      // entry; registers above the old depth and the int and long stacks keep their values.
      for(stackPointer--; stackPointer >= 0; stackPointer--) {
        objectStack[stackPointer] = null;
      }
      stackPointer = 0;
      objectStack[stackPointer++] = input;
      return 0;
    }

    return opcode;
  }

  public TrustErrorCreateKeysTimeoutErrorJ22090(Object arg0, Object arg1) {
    this.objectStack[11] = arg0;
    // Register 12 is what opcode 2 pushes.
    this.objectStack[12] = arg1;
    this.stackPointer = 0;
    // -1 marks that no argument window exists until opcode 3 runs.
    this.readIndex = -1;
  }
}
