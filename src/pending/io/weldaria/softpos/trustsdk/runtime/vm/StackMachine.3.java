/*
 * Interprets single numeric opcodes against five parallel typed arrays of fourteen slots that
 * share one stack pointer, so pushing a value of any type advances the index that every array uses
 * next. Callers feed values in through the public operand fields, call execute once per opcode,
 * and read values back from the result fields. Object slots 8 to 13 and int slots 11 and 12 are
 * addressed directly by fixed index, while ordinary pushes grow upward from slot 0. The
 * constructors seed object slots 8 to 11 with arguments, start the pointer at 0 and the read
 * pointer at -1, so opcode 12 has to run before any opcode that reads through the read pointer.
 */
package io.weldaria.softpos.trustsdk.runtime.vm;

// Stack-based interpreter; the fixed slots 8 and up of the stacks serve as local variables.
public class StackMachine {
  /**
   * Int values pushed by opcodes. Int slot 11 is used as a counter by opcodes 128, 131, 132, 134,
   * 140 and 141, and int slot 12 holds the array length stored by opcode 129.
   */
  private final int[] intStack;
  private final long[] longStack;
  private final float[] floatStack;
  private final double[] doubleStack;
  private final Object[] objectStack;
  /**
   * Index of the next free slot, shared by all five arrays. After an int push at index 3 and an
   * object push, the object lands at index 4, so a slot's value in one array only means something
   * if the last write at that index went to that array.
   */
  private int stackPointer;
  /**
   * Starts at -1, so any read through it before opcode 12 throws ArrayIndexOutOfBoundsException.
   * Opcode 12 sets it, and each read opcode post-increments it.
   */
  private int readPointer;

  /**
   * Inputs consumed by opcodes 2, 7, 12, 14, 33 and 72. A value stays in place until the caller
   * overwrites it, so one assignment can serve several executions.
   */
  public int intOperand;
  public long longOperand;
  public float floatOperand;
  public double doubleOperand;
  public Object objectOperand;
  /**
   * Outputs. The int result is written by the tests and pops of opcodes 13, 23, 29, 30, 48, 56,
   * 105 and 130, the long by 74, the float by 71, and the object by 15 and 24.
   */
  public int intResult;
  public long longResult;
  public float floatResult;
  public double doubleResult;
  public Object objectResult;

  // Runs one opcode; returns 0 when it is handled, otherwise the opcode itself.
  public int execute(int program) {
    // Binary operations pop the right operand by lowering the pointer and write the result into
    // the slot below it. A push past slot 13, or a pop below slot 0, throws
    // ArrayIndexOutOfBoundsException.
    switch (program) {
    case 1:
      intStack[stackPointer++] = 24;
      break;
    case 2:
      intStack[stackPointer++] = intOperand;
      break;
    // Pushing 16 and shifting right is an arithmetic shift that keeps the sign, so -65536 becomes
    // -1.
    case 3:
      intStack[stackPointer++] = 16;
      stackPointer -= 1; intStack[stackPointer - 1] >>= intStack[stackPointer];
      break;
    case 4:
      stackPointer -= 1; intStack[stackPointer - 1] -= intStack[stackPointer];
      break;
    case 5:
      intStack[stackPointer++] = 16;
      break;
    case 6:
      stackPointer -= 1; intStack[stackPointer - 1] >>= intStack[stackPointer];
      break;
    case 7:
      longStack[stackPointer++] = longOperand;
      break;
    case 8:
      longStack[stackPointer++] = 0L;
      break;
    // The long comparison writes its -1, 0 or 1 into the int array at the left operand's index.
    // For example, 5L against 7L leaves int -1 there.
    case 9:
      stackPointer -= 1; intStack[stackPointer - 1] = (longStack[stackPointer - 1] < longStack[stackPointer] ? -1 : longStack[stackPointer - 1] == longStack[stackPointer] ? 0 : 1);
      break;
    case 10:
      stackPointer -= 1; intStack[stackPointer - 1] += intStack[stackPointer];
      break;
    // The char cast keeps the low 16 bits and zero-extends them, so -1 becomes 65535.
    case 11:
      intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];
      break;
    // Drops intOperand slots and points the read pointer at the lowest dropped slot, so later
    // reads return those values from bottom to top. For example, pointer 3 and operand 2 give
    // pointer 1 and read pointer 1, and reads then take slot 1 and then slot 2.
    case 12:
      stackPointer -= intOperand;
      readPointer = stackPointer;
      break;
    case 13:
      intResult = intStack[readPointer++];
      break;
    case 14:
      objectStack[stackPointer++] = objectOperand;
      break;
    // The slot is cleared after the read so the array does not keep the reference.
    case 15:
      objectResult = objectStack[readPointer];
      objectStack[readPointer++] = null;
      break;
    case 16:
      objectStack[--stackPointer] = null;
      break;
    case 17:
      intStack[stackPointer++] = 2;
      break;
    case 18:
      intStack[stackPointer++] = 2;
      stackPointer -= 1; intStack[stackPointer - 1] %= intStack[stackPointer];
      objectStack[--stackPointer] = null;
      break;
    case 19:
      break;
    // Adds 55 and duplicates the sum, so 10 becomes 65, 65.
    case 20:
      intStack[stackPointer++] = 55;
      stackPointer -= 1; intStack[stackPointer - 1] += intStack[stackPointer];
      intStack[stackPointer] = intStack[stackPointer - 1]; stackPointer++;
      break;
    // Java's remainder takes the dividend's sign, so -1 % 128 is -1 and not 127.
    case 21:
      intStack[stackPointer++] = 128;
      stackPointer -= 1; intStack[stackPointer - 1] %= intStack[stackPointer];
      break;
    case 22:
      intStack[stackPointer++] = 2;
      stackPointer -= 1; intStack[stackPointer - 1] %= intStack[stackPointer];
      break;
    // Pops the int and yields 0 for zero and 1 for anything else. Opcode 29 gives the opposite
    // mapping.
    case 23:
      intResult = intStack[--stackPointer] == 0 ? 0 : 1;
      break;
    // Copies the top object into the result and clears its slot, but leaves the pointer where it
    // is.
    case 24:
      objectResult = objectStack[stackPointer - 1];
      objectStack[stackPointer - 1] = null;
      break;
    case 25:
      objectStack[stackPointer++] = null;
      break;
    case 26:
      intStack[stackPointer++] = 111;
      break;
    // Duplicates the top int and pushes 128. A following opcode 28 then gives the same net effect
    // as opcode 92.
    case 27:
      intStack[stackPointer] = intStack[stackPointer - 1]; stackPointer++;
      intStack[stackPointer++] = 128;
      break;
    case 28:
      stackPointer -= 1; intStack[stackPointer - 1] %= intStack[stackPointer];
      break;
    case 29:
      intResult = intStack[--stackPointer] != 0 ? 0 : 1;
      break;
    case 30:
      intResult = intStack[--stackPointer];
      break;
    case 31:
      intStack[stackPointer++] = 9;
      break;
    case 32:
      intStack[stackPointer++] = 99;
      break;
    // Clears object slots from the pointer down to 0 and restarts the stack with objectOperand
    // alone. If the pointer had risen above 8, the loop also clears fixed slots at or above 8.
    case 33:
      for (int i = stackPointer - 1; i >= 0; --i) objectStack[i] = null;
      stackPointer = 0; objectStack[stackPointer++] = objectOperand;
      break;
    case 34:
      objectStack[stackPointer++] = objectStack[11];
      break;
    case 35:
      objectStack[stackPointer] = objectStack[stackPointer - 1]; stackPointer++;
      break;
    // Moves the top object into fixed slot 12 and nulls the vacated stack slot. Opcodes 40, 46 and
    // 62 do the same for slots 11, 10 and 9.
    case 36: {
      Object value = objectStack[--stackPointer];
      objectStack[stackPointer] = null;
      objectStack[12] = value;
      break;
    }
    case 37:
      stackPointer -= 1; intStack[stackPointer - 1] &= intStack[stackPointer];
      break;
    case 38:
      objectStack[stackPointer++] = objectStack[12];
      break;
    case 39:
      objectStack[stackPointer++] = objectStack[8];
      break;
    case 40: {
      Object value = objectStack[--stackPointer];
      objectStack[stackPointer] = null;
      objectStack[11] = value;
      break;
    }
    // Stores the popped object into slot 13 and then pushes slot 12 into the slot just vacated, so
    // the pointer ends where it started.
    case 41: {
      Object value = objectStack[--stackPointer];
      objectStack[stackPointer] = null;
      objectStack[13] = value;
      objectStack[stackPointer++] = objectStack[12];
      break;
    }
    case 42:
      intStack[stackPointer++] = 15;
      break;
    // Shifts the top right by 8 and subtracts the shifted value from the int below it. For
    // example, 1000 and 512 give 1000 - 2 = 998.
    case 43:
      intStack[stackPointer++] = 8;
      stackPointer -= 1; intStack[stackPointer - 1] >>= intStack[stackPointer];
      stackPointer -= 1; intStack[stackPointer - 1] -= intStack[stackPointer];
      break;
    // Shifts right by 16 arithmetically and then zero-extends, so the result is the high 16 bits
    // as an unsigned value between 0 and 65535.
    case 44:
      intStack[stackPointer++] = 16;
      stackPointer -= 1; intStack[stackPointer - 1] >>= intStack[stackPointer];
      intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];
      break;
    case 45:
      objectStack[stackPointer++] = objectStack[10];
      break;
    case 46: {
      Object value = objectStack[--stackPointer];
      objectStack[stackPointer] = null;
      objectStack[10] = value;
      break;
    }
    case 47: {
      Object value = objectStack[--stackPointer];
      objectStack[stackPointer] = null;
      objectStack[11] = value;
      objectStack[stackPointer++] = objectStack[8];
      break;
    }
    // Yields 1 when the popped object is non-null and 0 when it is null. Opcode 105 gives the
    // opposite mapping.
    case 48:
      intResult = (objectStack[stackPointer - 1] == null) ? 0 : 1; objectStack[--stackPointer] = null;
      break;
    case 49: {
      Object value = objectStack[--stackPointer];
      objectStack[stackPointer] = null;
      objectStack[10] = value;
      objectStack[stackPointer++] = objectStack[8];
      break;
    }
    case 50:
      objectStack[stackPointer++] = objectStack[9];
      break;
    case 51:
      objectStack[stackPointer++] = objectStack[11];
      objectStack[stackPointer++] = objectStack[12];
      break;
    case 52:
      objectStack[stackPointer] = objectStack[stackPointer - 1]; stackPointer++;
      objectStack[stackPointer++] = objectStack[8];
      break;
    case 53:
      objectStack[stackPointer++] = objectStack[12];
      objectStack[stackPointer++] = objectStack[10];
      break;
    case 54:
      objectStack[stackPointer++] = objectStack[12];
      intStack[stackPointer++] = 1;
      break;
    case 55:
      objectStack[stackPointer++] = objectStack[13];
      break;
    // Compares the two top objects by reference with ==, not equals(). The result is 1 only when
    // both slots hold the same instance, and both slots are popped and cleared.
    case 56:
      intResult = (objectStack[stackPointer - 2] != objectStack[stackPointer - 1]) ? 0 : 1; objectStack[--stackPointer] = null; objectStack[--stackPointer] = null;
      break;
    case 57: {
      Object value = objectStack[--stackPointer];
      objectStack[stackPointer] = null;
      objectStack[8] = value;
      objectStack[stackPointer++] = objectStack[11];
      break;
    }
    case 58: {
      Object value = objectStack[--stackPointer];
      objectStack[stackPointer] = null;
      objectStack[9] = value;
      objectStack[stackPointer++] = objectStack[8];
      break;
    }
    // Pushes three fixed slots in a fixed order, 9, 11 and then 10, at consecutive indices.
    case 59:
      objectStack[stackPointer++] = objectStack[9];
      objectStack[stackPointer++] = objectStack[11];
      objectStack[stackPointer++] = objectStack[10];
      break;
    case 60: {
      Object value = objectStack[--stackPointer];
      objectStack[stackPointer] = null;
      objectStack[12] = value;
      objectStack[stackPointer++] = objectStack[8];
      objectStack[stackPointer++] = objectStack[10];
      break;
    }
    case 61:
      objectStack[stackPointer++] = objectStack[9];
      objectStack[stackPointer++] = objectStack[11];
      break;
    case 62: {
      Object value = objectStack[--stackPointer];
      objectStack[stackPointer] = null;
      objectStack[9] = value;
      break;
    }
    // Swaps the two top objects without moving the pointer.
    case 63: {
      Object top = objectStack[stackPointer - 1];
      objectStack[stackPointer - 1] = objectStack[stackPointer - 2];
      objectStack[stackPointer - 2] = top;
      break;
    }
    // Pops the index and replaces the array below it with the element. The element goes into the
    // int array at the array's index and the object reference is cleared. Anything other than an
    // int[] throws ClassCastException.
    case 64: {
      stackPointer -= 1;
      Object array = objectStack[stackPointer - 1];
      objectStack[stackPointer - 1] = null;
      intStack[stackPointer - 1] = ((int[]) array)[intStack[stackPointer]];
      break;
    }
    case 65:
      intStack[stackPointer++] = 18;
      break;
    case 66:
      intStack[stackPointer++] = 0;
      intStack[stackPointer++] = 0;
      break;
    case 67:
      intStack[stackPointer++] = 38;
      break;
    // Subtracts (b >> c) from a, where c is the top value. Shift counts use only their low 5 bits,
    // so a count of 33 acts as 1.
    case 68:
      stackPointer -= 1; intStack[stackPointer - 1] >>= intStack[stackPointer];
      stackPointer -= 1; intStack[stackPointer - 1] -= intStack[stackPointer];
      break;
    // Leaves a null object, then 127, then 0 at three consecutive indices.
    case 69:
      objectStack[stackPointer++] = null;
      intStack[stackPointer++] = 127;
      intStack[stackPointer++] = 0;
      break;
    case 70:
      floatStack[stackPointer++] = 0.0f;
      break;
    case 71:
      floatResult = floatStack[readPointer++];
      break;
    case 72:
      floatStack[stackPointer++] = floatOperand;
      break;
    // If either float is NaN, both tests are false and the comparison yields -1. For example, 1.0f
    // against 2.0f also gives -1.
    case 73:
      stackPointer -= 1; intStack[stackPointer - 1] = (floatStack[stackPointer - 1] > floatStack[stackPointer] ? 1 : floatStack[stackPointer - 1] == floatStack[stackPointer] ? 0 : -1);
      break;
    case 74:
      longResult = longStack[readPointer++];
      break;
    case 75:
      objectStack[stackPointer++] = objectStack[12];
      objectStack[stackPointer++] = objectStack[9];
      break;
    case 76:
      objectStack[stackPointer++] = null;
      intStack[stackPointer++] = 127;
      break;
    case 77:
      intStack[stackPointer++] = 0;
      break;
    case 78:
      intStack[stackPointer++] = 47;
      break;
    case 79:
      intStack[stackPointer++] = 58;
      break;
    // Compares the top float with 0.0f, so 3.5f leaves 1, 0.0f leaves 0, and -2f or NaN leaves -1.
    case 80:
      floatStack[stackPointer++] = 0.0f;
      stackPointer -= 1; intStack[stackPointer - 1] = (floatStack[stackPointer - 1] > floatStack[stackPointer] ? 1 : floatStack[stackPointer - 1] == floatStack[stackPointer] ? 0 : -1);
      break;
    // Adds and then wraps to 16 bits unsigned, so 65535 + 1 becomes 0.
    case 81:
      stackPointer -= 1; intStack[stackPointer - 1] += intStack[stackPointer];
      intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];
      break;
    // Pushes 2 and 2 and then takes the remainder, so the net effect is a single pushed 0.
    case 82:
      intStack[stackPointer++] = 2;
      intStack[stackPointer++] = 2;
      stackPointer -= 1; intStack[stackPointer - 1] %= intStack[stackPointer];
      break;
    case 83:
      stackPointer -= 1; intStack[stackPointer - 1] %= intStack[stackPointer];
      objectStack[--stackPointer] = null;
      break;
    case 84:
      intStack[stackPointer++] = 95;
      break;
    case 85:
      intStack[stackPointer] = intStack[stackPointer - 1]; stackPointer++;
      break;
    case 86:
      objectStack[stackPointer++] = objectStack[12];
      objectStack[stackPointer] = objectStack[stackPointer - 1]; stackPointer++;
      break;
    // Only the low 5 bits of the shift count are used, so 1 << 33 gives 2.
    case 87: stackPointer -= 1; intStack[stackPointer - 1] <<= intStack[stackPointer];
      break;
    case 88:
      stackPointer -= 1; intStack[stackPointer - 1] += intStack[stackPointer];
      intStack[stackPointer] = intStack[stackPointer - 1]; stackPointer++;
      break;
    // In the third push the left-hand index is taken before the increment and the right side is
    // read after it, so it copies the previous top. The net effect pushes slot 8, then slot 10,
    // then slot 10 again.
    case 89:
      objectStack[stackPointer++] = objectStack[8];
      objectStack[stackPointer++] = objectStack[10];
      objectStack[stackPointer++] = objectStack[stackPointer - 2];
      break;
    case 90:
      intStack[stackPointer++] = 67;
      stackPointer -= 1; intStack[stackPointer - 1] += intStack[stackPointer];
      break;
    case 91:
      intStack[stackPointer++] = 71;
      stackPointer -= 1; intStack[stackPointer - 1] += intStack[stackPointer];
      break;
    // Keeps the original value and pushes its remainder by 128, so 200 becomes 200, 72.
    case 92:
      intStack[stackPointer] = intStack[stackPointer - 1]; stackPointer++;
      intStack[stackPointer++] = 128;
      stackPointer -= 1; intStack[stackPointer - 1] %= intStack[stackPointer];
      break;
    case 93:
      objectStack[stackPointer++] = null;
      intStack[stackPointer - 1] = ((int[]) objectStack[stackPointer - 1]).length;
      stackPointer -= 1; objectStack[stackPointer] = null;
      break;
    case 94:
      intStack[stackPointer++] = 1;
      break;
    case 95:
      intStack[stackPointer++] = 29;
      break;
    case 96:
      intStack[stackPointer++] = 45;
      break;
    // Following opcode 73, this adds the float comparison's -1, 0 or 1 into the int beneath.
    case 97:
      intStack[stackPointer++] = 10;
      break;
    case 98:
      intStack[stackPointer++] = 25;
      break;
    case 99:
      intStack[stackPointer++] = 60;
      break;
    case 100:
      intStack[stackPointer++] = 57;
      break;
    case 101:
      intStack[stackPointer++] = 11;
      intStack[stackPointer++] = 0;
      break;
    case 102:
      // Compares the top float with 0.0f and adds the -1, 0 or 1 to the int below. For example, 5
      // with 2.5f gives 6.
      floatStack[stackPointer++] = 0.0f;
      stackPointer -= 1; intStack[stackPointer - 1] = (floatStack[stackPointer - 1] > floatStack[stackPointer] ? 1 : floatStack[stackPointer - 1] == floatStack[stackPointer] ? 0 : -1);
      stackPointer -= 1; intStack[stackPointer - 1] += intStack[stackPointer];
      break;
    case 103:
      intStack[stackPointer++] = 104;
      break;
    case 104:
      // Subtracts and then wraps to 16 bits unsigned, so 0 - 1 becomes 65535.
      stackPointer -= 1; intStack[stackPointer - 1] -= intStack[stackPointer];
      intStack[stackPointer - 1] = (char) intStack[stackPointer - 1];
      break;
    case 105:
      intResult = (objectStack[stackPointer - 1] != null) ? 0 : 1; objectStack[--stackPointer] = null;
      break;
    case 106:
      intStack[stackPointer++] = 127;
      break;
    case 107:
      // Computes a + (b >> c), where c is the top value. For example, 10, 64 and 3 give 18.
      stackPointer -= 1; intStack[stackPointer - 1] >>= intStack[stackPointer];
      stackPointer -= 1; intStack[stackPointer - 1] += intStack[stackPointer];
      break;
    case 108:
      intStack[stackPointer++] = 12;
      break;
    case 109:
      intStack[stackPointer++] = 115;
      break;
    case 110:
      // Replaces the top object with slot 8. Opcodes 149 and 150 replace it with slot 9 and with
      // null.
      objectStack[--stackPointer] = null; objectStack[stackPointer++] = objectStack[8];
      break;
    case 111:
      intStack[stackPointer++] = 2;
      intStack[stackPointer++] = 2;
      break;
    case 112:
      intStack[stackPointer++] = 73;
      stackPointer -= 1; intStack[stackPointer - 1] += intStack[stackPointer];
      break;
    case 113:
      intStack[stackPointer++] = 39;
      break;
    case 114:
      intStack[stackPointer++] = 128;
      break;
    case 115:
      stackPointer -= 1; intStack[stackPointer - 1] += intStack[stackPointer];
      intStack[stackPointer++] = 127;
      break;
    case 116:
      intStack[stackPointer++] = 22;
      break;
    case 117:
      objectStack[stackPointer++] = null; objectStack[stackPointer++] = null;
      intStack[stackPointer++] = 126;
      break;
    case 118:
      intStack[stackPointer++] = 48;
      intStack[stackPointer++] = 0;
      break;
    case 119:
      stackPointer -= 1; intStack[stackPointer - 1] = (floatStack[stackPointer - 1] > floatStack[stackPointer] ? 1 : floatStack[stackPointer - 1] == floatStack[stackPointer] ? 0 : -1);
      stackPointer -= 1; intStack[stackPointer - 1] += intStack[stackPointer];
      break;
    case 120:
      intStack[stackPointer++] = 41;
      break;
    case 121:
      intStack[stackPointer++] = 19;
      break;
    case 122:
      intStack[stackPointer++] = 7;
      break;
    case 123:
      intStack[stackPointer++] = 83;
      break;
    case 124:
      intStack[stackPointer++] = 152;
      break;
    case 125:
      stackPointer -= 1; intStack[stackPointer - 1] -= intStack[stackPointer];
      // Subtracts the top int from the one below and then pushes two constants at the next two
      // indices.
      intStack[stackPointer++] = 28171;
      intStack[stackPointer++] = 0;
      break;
    case 126:
      floatStack[stackPointer++] = 0.0f;
      floatStack[stackPointer++] = 0.0f;
      break;
    case 127: {
      // Stores the popped object into slot 10, then pushes slot 9 twice.
      Object value = objectStack[--stackPointer];
      objectStack[stackPointer] = null;
      objectStack[10] = value;
      objectStack[stackPointer++] = objectStack[9];
      objectStack[stackPointer] = objectStack[stackPointer - 1]; stackPointer++;
      break;
    }
    case 128: {
      // Stores the popped object into slot 9 and resets int slot 11 to 0 through a push and pop,
      // leaving the pointer unchanged.
      Object value = objectStack[--stackPointer];
      objectStack[stackPointer] = null;
      objectStack[9] = value;
      intStack[stackPointer++] = 0;
      intStack[11] = intStack[--stackPointer];
      break;
    }
    case 129: {
      // Reads the length of the Object[] in slot 9 into int slot 12. The temporary push is undone,
      // so the pointer ends unchanged and the object slot it used is cleared. A non-Object[] value
      // throws ClassCastException.
      objectStack[stackPointer++] = objectStack[9];
      Object array = objectStack[stackPointer - 1];
      objectStack[stackPointer - 1] = null;
      intStack[stackPointer - 1] = ((Object[]) array).length;
      intStack[12] = intStack[--stackPointer];
      break;
    }
    case 130:
      // Yields 1 only when the lower int is strictly less than the upper one. After opcode 131
      // this compares int slot 11 with int slot 12, so with a length of 3 it gives 1 for counters
      // 0, 1 and 2 and 0 for 3.
      stackPointer -= 2;
      intResult = (intStack[stackPointer] >= intStack[stackPointer + 1]) ? 0 : 1;
      break;
    case 131:
      intStack[stackPointer++] = intStack[11];
      intStack[stackPointer++] = intStack[12];
      break;
    case 132: {
      // Indexes the Object[] on top by int slot 11 and replaces the array with the element. An
      // index out of range throws ArrayIndexOutOfBoundsException.
      intStack[stackPointer++] = intStack[11];
      stackPointer -= 1;
      Object array = objectStack[stackPointer - 1];
      objectStack[stackPointer - 1] = null;
      objectStack[stackPointer - 1] = ((Object[]) array)[intStack[stackPointer]];
      break;
    }
    case 133: {
      Object value = objectStack[--stackPointer];
      objectStack[stackPointer] = null;
      objectStack[13] = value;
      objectStack[stackPointer++] = objectStack[10];
      break;
    }
    case 134:
      // Advances the counter in int slot 11 in place, without touching the stack.
      intStack[11]++;
      break;
    case 135:
      intStack[stackPointer++] = 61;
      stackPointer -= 1; intStack[stackPointer - 1] += intStack[stackPointer];
      break;
    case 136:
      intStack[stackPointer++] = 4;
      break;
    case 137:
      intStack[stackPointer++] = 3;
      stackPointer -= 1; intStack[stackPointer - 1] += intStack[stackPointer];
      objectStack[--stackPointer] = null;
      break;
    case 138:
      intStack[stackPointer++] = 87;
      break;
    case 139:
      intStack[stackPointer++] = 51;
      break;
    case 140: {
      // Does the same element fetch as opcode 132 and then moves the element into slot 13, so the
      // array is consumed and the pointer drops by one.
      intStack[stackPointer++] = intStack[11];
      stackPointer -= 1;
      Object array = objectStack[stackPointer - 1];
      objectStack[stackPointer - 1] = null;
      objectStack[stackPointer - 1] = ((Object[]) array)[intStack[stackPointer]];
      Object value = objectStack[--stackPointer];
      objectStack[stackPointer] = null;
      objectStack[13] = value;
      break;
    }
    case 141:
      intStack[11] += 117;
      break;
    case 142:
      intStack[stackPointer++] = 2;
      break;
    case 143:
      intStack[stackPointer++] = 8;
      break;
    case 144:
      intStack[stackPointer++] = 48;
      break;
    case 145:
      intStack[stackPointer++] = 70;
      break;
    case 146:
      objectStack[stackPointer++] = objectStack[9];
      objectStack[stackPointer++] = objectStack[8];
      break;
    case 147: {
      // The duplicate is popped straight into slot 9, so the net effect copies the top into slot 9
      // and leaves the stack as it was.
      objectStack[stackPointer] = objectStack[stackPointer - 1]; stackPointer++;
      Object value = objectStack[--stackPointer];
      objectStack[stackPointer] = null;
      objectStack[9] = value;
      break;
    }
    case 148:
      objectStack[stackPointer++] = null;
      objectStack[stackPointer++] = null;
      break;
    case 149:
      objectStack[--stackPointer] = null; objectStack[stackPointer++] = objectStack[9];
      break;
    case 150:
      objectStack[--stackPointer] = null; objectStack[stackPointer++] = null;
      break;
    case 151:
      intStack[stackPointer++] = 91;
      stackPointer -= 1; intStack[stackPointer - 1] += intStack[stackPointer];
      break;
    case 152:
      // Leaves 5 << 3, which is 40, as a single pushed value.
      intStack[stackPointer++] = 5;
      intStack[stackPointer++] = 3;
      stackPointer -= 1; intStack[stackPointer - 1] <<= intStack[stackPointer];
      break;
    case 153:
      // Adds, duplicates the sum and pushes 128. With 100 and 50 this leaves 150, 150, 128.
      stackPointer -= 1; intStack[stackPointer - 1] += intStack[stackPointer];
      intStack[stackPointer] = intStack[stackPointer - 1]; stackPointer++;
      intStack[stackPointer++] = 128;
      break;
    case 154:
      intStack[stackPointer++] = 0;
      break;
    case 155:
      // Integer division truncates toward zero, so -7 / 2 is -3. A zero divisor throws
      // ArithmeticException.
      stackPointer -= 1; intStack[stackPointer - 1] /= intStack[stackPointer];
      break;
    case 156:
      intStack[stackPointer++] = 37;
      break;
    case 157:
      intStack[stackPointer++] = 86;
      break;
    case 158:
      intStack[stackPointer++] = 13;
      break;
    case 159:
      intStack[stackPointer++] = 85;
      break;
    case 160:
      objectStack[stackPointer++] = objectStack[8];
      objectStack[stackPointer++] = objectStack[9];
      break;
    case 161:
      intStack[stackPointer++] = 119;
      stackPointer -= 1; intStack[stackPointer - 1] += intStack[stackPointer];
      intStack[stackPointer] = intStack[stackPointer - 1]; stackPointer++;
      break;
    case 162:
      intStack[stackPointer++] = 67;
      break;
    case 163: {
      // Replaces the int[] on top with its length, in the int array at the same index, and clears
      // the reference.
      Object array = objectStack[stackPointer - 1];
      objectStack[stackPointer - 1] = null;
      intStack[stackPointer - 1] = ((int[]) array).length;
      break;
    }
    case 164:
      intStack[stackPointer++] = 82;
      break;
    case 165:
      intStack[stackPointer++] = 77;
      break;
    case 166:
      intStack[stackPointer++] = 6;
      break;
    case 167:
      intStack[stackPointer++] = 68;
      break;
    case 168:
      intStack[stackPointer++] = 27;
      stackPointer -= 1; intStack[stackPointer - 1] += intStack[stackPointer];
      intStack[stackPointer] = intStack[stackPointer - 1]; stackPointer++;
      break;
    case 169:
      intStack[stackPointer++] = 87;
      intStack[stackPointer++] = 0;
      break;
    case 170:
      intStack[stackPointer++] = 61;
      break;
    case 171:
      intStack[stackPointer++] = 91;
      break;
    // Unknown opcodes change no state and come back unchanged, so a caller can tell them apart
    // from a handled one by the non-zero return.
    default:
      return program;
    }
    return 0;

  }

  /**
   * Puts the arguments into object slots 8 and 9 and leaves slots 10 to 13 null, so opcodes that
   * push those slots push null until a store fills them.
   */
  public StackMachine(Object firstArgument, Object secondArgument) {
    this.intStack = new int[14];
    this.longStack = new long[14];
    this.floatStack = new float[14];
    this.doubleStack = new double[14];
    this.objectStack = new Object[14];
    this.objectStack[8] = firstArgument;
    this.objectStack[9] = secondArgument;
    this.stackPointer = 0;
    this.readPointer = -1;
  }

  /**
   * Fills object slots 8 to 11 from the four arguments, leaving 12 and 13 null. The stack itself
   * starts empty at pointer 0.
   */
  public StackMachine(Object firstArgument, Object secondArgument, Object thirdArgument, Object fourthArgument) {
    this.intStack = new int[14];
    this.longStack = new long[14];
    this.floatStack = new float[14];
    this.doubleStack = new double[14];
    this.objectStack = new Object[14];
    this.objectStack[8] = firstArgument;
    this.objectStack[9] = secondArgument;
    this.objectStack[10] = thirdArgument;
    this.objectStack[11] = fourthArgument;
    this.stackPointer = 0;
    this.readPointer = -1;
  }

  /**
   * Only object slot 8 is set. Opcodes that read slot 9 as an Object[], such as 129, throw
   * NullPointerException until slot 9 is stored.
   */
  public StackMachine(Object firstArgument) {
    this.intStack = new int[14];
    this.longStack = new long[14];
    this.floatStack = new float[14];
    this.doubleStack = new double[14];
    this.objectStack = new Object[14];
    this.objectStack[8] = firstArgument;
    this.stackPointer = 0;
    this.readPointer = -1;
  }
}
