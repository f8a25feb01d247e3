/*
 * Executes one integer opcode per call against a fixed-size stack machine whose typed arrays share
 * a single top index, so an int push and an object push each claim the same slot number in their
 * own array. Object slots 9 to 14 act as registers. The constructors seed slots 9 to 11, several
 * opcodes store into slots 11 to 14, and ordinary pushes grow upward from slot 0. A caller drives
 * the machine by calling execute repeatedly, reading condition after test opcodes and result after
 * opcodes 2 and 8.
 */
package io.weldaria.softpos.trustsdk;

public class TrustErrorCacheInconsistentError {
  /**
   * Indexed by top together with objectStack, so a slot used for an int keeps whatever object sat
   * at the same index until that object is overwritten or nulled.
   */
  private final int[] intStack = new int[15];

  private final long[] longStack = new long[15];

  private final float[] floatStack = new float[15];

  private final double[] doubleStack = new double[15];

  /**
   * Slots 0 to 8 hold pushed values and slots 9 to 14 hold registers, so a stack deeper than nine
   * entries writes over the registers.
   */
  private final Object[] objectStack = new Object[15];

  /**
   * Set to 1 or 0 by opcodes 36, 14 and 62, or to a raw int by opcodes 20 and 12; execute itself
   * never reads it.
   */
  public int condition;

  /**
   * Next free slot, shared by all the typed arrays; it starts at 0.
   */
  private int top;

  /**
   * Written by opcode 2 from the cursor slot and by opcode 8 from the top object.
   */
  public Object result;

  public long longValue;

  /**
   * Read position for opcodes 2 and 12, each of which advances it by one; opcode 1 sets it.
   */
  private int cursor;

  /**
   * Subtracted from top by opcode 1 and pushed as an int by opcode 9.
   */
  public int baseOffset;

  /**
   * Pushed by opcode 3 and placed in slot 0 by opcode 23.
   */
  public Object input;

  public float floatValue;

  public double doubleValue;

  public long longField;

  public double secondDouble;

  public float secondFloat;

  // Runs a single stack-machine opcode; returns 0 when handled, otherwise the opcode itself.
  public int execute(final int opcode) {
    // Unlisted opcodes fall to default and come back unchanged. Every listed case returns 0,
    // including 7 and 8, which break out of the switch first.
    switch (opcode) {

      case 23:

        // Clearing runs only from top-1 down to slot 0, so register slots survive the reset only
        // while top is at most 9.
        for (int i = top - 1; i >= 0; --i) {
          objectStack[i] = null;
        }

        objectStack[0] = input;
        top = 1;

        return 0;

      case 42:

        // Pushes registers 9, 10 and 11 in that order, leaving 11 on top.
        objectStack[top++] = objectStack[9];
        objectStack[top++] = objectStack[10];
        objectStack[top++] = objectStack[11];

        return 0;

      case 53:

        objectStack[top++] = objectStack[13];
        objectStack[top++] = objectStack[9];

        return 0;

      case 54:

        objectStack[top++] = objectStack[13];
        objectStack[top++] = objectStack[10];

        return 0;

      case 47:

        objectStack[top++] = objectStack[13];
        objectStack[top++] = objectStack[13];

        return 0;

      case 50:

        objectStack[top++] = objectStack[13];

        return 0;

      case 63:

        objectStack[top++] = objectStack[14];

        return 0;

      case 18:

        intStack[top++] = 128;

        return 0;

      case 86:

        intStack[top++] = 63;

        return 0;

      case 39:

        intStack[top++] = 0;

        return 0;

      case 38:

        intStack[top++] = 1;

        return 0;

      case 80:

        intStack[top++] = 39;

        return 0;

      case 95:

        intStack[top++] = 1;

        return 0;

      case 33:

        intStack[top++] = 47;

        return 0;

      case 19:

        intStack[top++] = 2;

        return 0;

      case 102:

        intStack[top++] = 91;

        return 0;

      case 100:

        intStack[top++] = 51;

        return 0;

      case 71:

        intStack[top++] = 89;

        return 0;

      case 17:

        // Adds a constant to the top int and duplicates the sum, using the free slot as scratch.
        // With 5 on top, the stack ends with 88 and 88, and top is one higher.
        intStack[top] = 83;
        intStack[top - 1] += intStack[top];
        intStack[top] = intStack[top - 1];
        ++top;

        return 0;

      case 27:

        intStack[top] = 107;
        intStack[top - 1] += intStack[top];
        intStack[top] = intStack[top - 1];
        ++top;

        return 0;

      case 76:

        intStack[top] = 57;
        intStack[top - 1] += intStack[top];
        intStack[top] = intStack[top - 1];
        ++top;

        return 0;

      case 91:

        // Adds to the top int in place. The constant stays in the free slot at top, where the next
        // push overwrites it, so depth is unchanged.
        intStack[top] = 63;
        intStack[top - 1] += intStack[top];

        return 0;

      case 34:

        intStack[top] = 83;
        intStack[top - 1] += intStack[top];

        return 0;

      case 96:

        intStack[top] = 65;
        intStack[top - 1] += intStack[top];

        return 0;

      case 36:

        // Pops the int and sets condition to 1 only when that int was zero; opcode 14 is the
        // inverse test.
        condition = intStack[--top] == 0 ? 1 : 0;

        return 0;

      case 20:

        condition = intStack[--top];

        return 0;

      case 12:

        // Reads at cursor rather than popping, so top is untouched and repeated calls walk upward
        // from where opcode 1 left cursor.
        condition = intStack[cursor++];

        return 0;

      case 14:

        condition = intStack[--top] != 0 ? 1 : 0;

        return 0;

      case 31:

        // Sums the top two ints and writes the sum into both slots without changing depth, so 4
        // and 6 become 10 and 10.
        intStack[top - 2] += intStack[top - 1];
        intStack[top - 1] = intStack[top - 2];

        return 0;

      case 48:

        // Subtracts the top int from the one below it and pops, so 9 then 4 leaves 5.
        intStack[top - 2] -= intStack[top - 1];
        --top;

        return 0;

      case 75:

        intStack[top - 2] += intStack[top - 1];
        --top;

        return 0;

      case 62:

        top -= 2;
        // Compares the two popped objects by reference rather than by equals, then clears both
        // slots.
        condition = objectStack[top] == objectStack[top + 1] ? 1 : 0;
        objectStack[top] = null;
        objectStack[top + 1] = null;

        return 0;

      case 46:

        intStack[top - 2] &= intStack[top - 1];
        --top;

        return 0;

      case 66:

        // Shifts the second int right arithmetically by the top int, subtracts that from the
        // third, and drops two. For example, 20, 12, 2 gives 12>>2 = 3 and leaves 17.
        intStack[top - 2] >>= intStack[top - 1];

        intStack[top - 3] -= intStack[top - 2];

        top -= 2;

        return 0;

      case 78:

        intStack[top - 2] /= intStack[top - 1];
        --top;

        return 0;

      case 89:

        intStack[top] = 0;

        intStack[top - 1] /= intStack[top];
        --top;
        objectStack[top] = null;

        return 0;

      case 29:

        intStack[top++] = 85;
        intStack[top++] = 0;
        --top;

        intStack[top - 1] /= intStack[top];

        return 0;

      case 99:

        intStack[top++] = 84;
        intStack[top++] = 0;
        --top;

        intStack[top - 1] /= intStack[top];

        return 0;

      case 49:
        --top;
        // Pops the top object into register 13 and nulls the vacated slot.
        objectStack[13] = objectStack[top];
        objectStack[top] = null;

        return 0;

      case 77:

        intStack[top++] = 29;
        intStack[top++] = 0;

        return 0;

      case 87:

        intStack[top - 2] += intStack[top - 1];
        intStack[top - 1] = intStack[top - 2];

        // After summing as opcode 31 does, pushes 128 above the duplicated sum.
        intStack[top++] = 128;

        return 0;

      case 11:

        intStack[top] = intStack[top - 1];
        ++top;
        intStack[top++] = 128;

        return 0;

      case 70:

        intStack[top++] = 2;
        intStack[top++] = 0;
        --top;

        intStack[top - 1] /= intStack[top];

        return 0;

      case 68:

        // Duplicates the top int and replaces the copy with its remainder by 128, so 300 becomes
        // 300 and 44. Java's % keeps the sign, so -5 gives -5 and -5.
        intStack[top] = intStack[top - 1];
        ++top;
        intStack[top++] = 128;

        intStack[top - 2] %= intStack[top - 1];
        --top;

        return 0;

      case 45:
        // Copies the top object into register 13 through the free slot at top, then clears that
        // slot. The value stays on the stack and depth is unchanged.
        objectStack[top] = objectStack[top - 1];
        objectStack[13] = objectStack[top];
        objectStack[top] = null;

        return 0;

      case 10:

        intStack[top] = 9;
        intStack[top - 1] += intStack[top];

        return 0;

      case 37:

        intStack[top] = 99;
        intStack[top - 1] += intStack[top];
        intStack[top] = intStack[top - 1];
        ++top;

        return 0;

      case 5:
        // The net effect is a push of 0, since 2 % 2 leaves 0 after the pop.
        intStack[top++] = 2;
        intStack[top++] = 2;
        intStack[top - 2] %= intStack[top - 1];
        --top;

        return 0;

      case 69:

        intStack[top] = 43;
        intStack[top - 1] += intStack[top];

        return 0;

      case 16: {
        objectStack[top++] = null;
        final Object array = objectStack[top - 1];
        objectStack[top - 1] = null;
        intStack[top - 1] = ((int[]) array).length;

        --top;
        objectStack[top] = null;

        return 0;
      }

      case 73:

        objectStack[top++] = objectStack[10];
        objectStack[top++] = objectStack[11];

        return 0;

      case 3:

        objectStack[top++] = input;

        return 0;

      case 82: {
        // Replaces the top int array with its length in the int slot at the same index and nulls
        // the object slot; opcode 97 does the same and then drops the length.
        final Object array = objectStack[top - 1];
        objectStack[top - 1] = null;
        intStack[top - 1] = ((int[]) array).length;

        return 0;
      }

      case 97: {
        final Object array = objectStack[top - 1];
        objectStack[top - 1] = null;
        intStack[top - 1] = ((int[]) array).length;
        --top;
        objectStack[top] = null;

        return 0;
      }

      case 6:
        --top;
        objectStack[top] = null;

        return 0;

      case 41:
        objectStack[top++] = null;

        return 0;

      case 22:

        intStack[top++] = 62;

        return 0;

      case 30:

        intStack[top++] = 37;

        return 0;

      case 67:

        intStack[top] = 13;
        intStack[top - 1] += intStack[top];

        return 0;

      case 59:
        objectStack[top++] = objectStack[12];
        objectStack[top++] = null;

        return 0;

      case 58:
        objectStack[top++] = null;
        objectStack[top++] = objectStack[9];
        objectStack[top++] = objectStack[10];

        return 0;

      case 15:

        // Takes the top int modulo 2 in place, so 7 gives 1 and -7 gives -1.
        intStack[top] = 2;
        intStack[top - 1] %= intStack[top];

        return 0;

      case 60:

        intStack[top++] = 3;

        return 0;

      case 90:

        intStack[top] = 2;
        intStack[top - 1] %= intStack[top];
        --top;
        objectStack[top] = null;

        return 0;

      case 43:
        intStack[top++] = 3;
        objectStack[top++] = null;

        return 0;

      case 98:

        intStack[top] = 115;
        intStack[top - 1] += intStack[top];

        return 0;

      case 24:

        objectStack[top++] = objectStack[10];

        return 0;

      case 84:

        intStack[top++] = 24;

        return 0;

      case 83:

        intStack[top++] = 77;

        return 0;

      case 101:

        intStack[top++] = 46;

        return 0;

      case 61:
        // Duplicates the top object reference, so both slots share one object.
        objectStack[top] = objectStack[top - 1];
        ++top;

        return 0;

      case 28:

        intStack[top] = 128;
        intStack[top - 1] %= intStack[top];

        return 0;

      case 94:

        intStack[top] = 0;
        intStack[top - 1] /= intStack[top];

        return 0;

      case 13:

        intStack[top - 2] %= intStack[top - 1];
        --top;

        return 0;

      case 2:
        // Moves the object at cursor into result and nulls that slot; cursor must have been set by
        // opcode 1, since -1 is not a valid index.
        result = objectStack[cursor];
        objectStack[cursor] = null;
        ++cursor;

        return 0;

      case 55:
        // Copies the top object into register 11 without popping, unlike opcode 51, which pops
        // into it.
        objectStack[11] = objectStack[top - 1];

        return 0;

      case 40:
        objectStack[top++] = objectStack[11];

        return 0;

      case 21:

        intStack[top++] = 21;

        return 0;

      case 103:

        intStack[top++] = 123;

        return 0;

      case 32:

        intStack[top++] = 49;

        return 0;

      case 74:

        intStack[top++] = 31;

        return 0;

      case 93:

        intStack[top++] = 10;

        return 0;

      case 88:

        intStack[top] = 31;
        intStack[top - 1] += intStack[top];

        return 0;

      case 65:

        intStack[top++] = 16;

        return 0;

      case 92:

        intStack[top] = 35;
        intStack[top - 1] += intStack[top];
        intStack[top] = intStack[top - 1];
        ++top;

        return 0;

      case 35:

        intStack[top] = intStack[top - 1];
        ++top;

        return 0;

      case 25:

        intStack[top++] = 2;
        intStack[top++] = 2;

        return 0;

      case 51:
        --top;
        objectStack[11] = objectStack[top];
        objectStack[top] = null;

        return 0;

      case 44:

        intStack[top] = 33;
        intStack[top - 1] += intStack[top];
        intStack[top] = intStack[top - 1];
        ++top;

        return 0;

      case 81:

        intStack[top] = 95;
        intStack[top - 1] += intStack[top];
        intStack[top] = intStack[top - 1];
        ++top;

        return 0;

      case 26:

        intStack[top - 2] %= intStack[top - 1];
        top -= 2;
        objectStack[top] = null;

        return 0;

      case 1:

        // Lowers top by baseOffset and sets cursor to the new top, so opcodes 2 and 12 can read
        // the discarded slots upward; their contents are not cleared. For example, top 7 and
        // baseOffset 3 give top 4 and cursor 4.
        cursor = top -= baseOffset;

        return 0;

      case 7:

        break;

      case 4:
        objectStack[top++] = objectStack[9];

        return 0;

      case 8:
        // Stores the top object in result and nulls its slot without decrementing top, so the
        // depth still counts the now-empty slot.
        result = objectStack[top - 1];
        objectStack[top - 1] = null;

        break;

      case 104:

        intStack[top++] = 34;

        return 0;

      case 85:

        intStack[top++] = 125;

        return 0;

      case 9:
        intStack[top++] = baseOffset;

        return 0;

      case 72:

        intStack[top++] = 23;

        return 0;

      case 52:
        --top;
        // Pops into register 14, which opcode 63 pushes back.
        objectStack[14] = objectStack[top];
        objectStack[top] = null;

        return 0;

      case 57:
        --top;
        // Pops into register 12, which opcode 59 pushes back followed by a null.
        objectStack[12] = objectStack[top];
        objectStack[top] = null;

        return 0;

      case 79:

        intStack[top++] = 11;

        return 0;

      case 56:
        objectStack[top] = objectStack[top - 1];
        objectStack[11] = objectStack[top];
        objectStack[top] = null;

        return 0;

      case 64:
        // Pushes null on the object side and then 127 on the int side at the next slot, so top
        // rises by two.
        objectStack[top++] = null;
        intStack[top++] = 127;

        return 0;

      default:
        return opcode;
    }

    return 0;
  }

  /**
   * Seeds registers 9 to 11 with the arguments. Cursor starts at -1, so opcode 1 must run before
   * opcodes 2 or 12.
   */
  public TrustErrorCacheInconsistentError(final Object arg9,final Object arg10,final Object arg11) {

    objectStack[9] = arg9;
    objectStack[10] = arg10;
    objectStack[11] = arg11;
    top = 0;

    cursor = -1;
  }

  /**
   * Works like the three-argument form but leaves register 11 null.
   */
  public TrustErrorCacheInconsistentError(final Object arg9,final Object arg10) {

    objectStack[9] = arg9;
    objectStack[10] = arg10;
    top = 0;

    cursor = -1;
  }

  /**
   * Seeds only register 9; cursor again starts at -1.
   */
  public TrustErrorCacheInconsistentError(final Object arg9) {

    objectStack[9] = arg9;
    top = 0;

    cursor = -1;
  }
}
