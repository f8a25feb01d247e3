/*
 * Interprets single numbered instructions over parallel int, long, float, double and object arrays
 * that all share one top index, so a slot number means the same position in every array. Callers
 * pass values in through the public operand, objectInput, longRegister and floatRegister fields,
 * and read results from intResult and objectResult after each call. The constructors place their
 * arguments at fixed slots 7 to 11 and start the stack top at 0. Instruction 2 pops a block of
 * slots and points programCounter at it, so that later instructions 3 and 12 read those slots back
 * in push order.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Stack machine: each call to {@link #execute(int)} runs one numbered instruction against
 * typed stacks that share a single top index. Slots 7 to 11 hold the constructor arguments.
 */
public class doWork {
  /**
   * Int slots hold arithmetic values; index 10 also holds the constructor's parts count, which
   * instructions 47 and 50 push again.
   */
  private final int intStack[] = new int[12];
  private final long longStack[] = new long[12];
  private final float floatStack[] = new float[12];
  private final double doubleStack[] = new double[12];
  /**
   * Indexes 7 to 11 keep constructor arguments, so work pushed at or above slot 7 overwrites them
   * in whichever array it writes.
   */
  private final Object objectStack[] = new Object[12];
  private int stackTop;
  /**
   * Starts at -1 and becomes a read cursor only after instruction 2 sets it to the new stack top.
   */
  private int programCounter;

  /** Runs one instruction; returns 0 when it is known, otherwise the instruction itself. */
  public int execute(int line) {
    // Each case changes at most a few slots around stackTop and returns 0; the caller tells a
    // known instruction from an unknown one by comparing the result with zero.
    switch (line) {
      case 1:
        {
          Object object = objectStack[7];
          objectStack[stackTop++] = object;
        }
        return 0;
      case 2:
        {
          // Pops operand slots at once, e.g. top 5 with operand 3 leaves top 2, and programCounter
          // 2 then reads slots 2, 3 and 4 in order.
          int count = operand;
          stackTop -= count;
          programCounter = stackTop;
        }
        return 0;
      case 3:
        {
          // Reads the slot at the cursor, clears its object, and advances, so repeated calls walk
          // upward through the block freed by instruction 2.
          Object value = objectStack[programCounter];
          objectStack[programCounter] = null;
          programCounter++;
          objectResult = value;
        }
        return 0;
      case 4:
        {
          Object input = objectInput;
          objectStack[stackTop++] = input;
        }
        return 0;
      case 5:
        {
          // Writes 2 at the top and 2 above it, then stores 2 % 2 at the old top, so the net
          // effect is one pushed int 0.
          int offset = stackTop;
          intStack[stackTop] = 2;
          stackTop = offset + 1;
          intStack[stackTop] = 2;
          intStack[offset] %= intStack[stackTop];
          stackTop = offset + 1;
        }
        return 0;
      case 6:
        {
          // Clears the popped reference so the array no longer holds it.
          stackTop--;
          objectStack[stackTop] = null;
        }
        return 0;
      case 7:
        return 0;
      case 8:
        {
          // Takes the top object without lowering the stack top.
          int index = stackTop - 1;
          // The slot is emptied while stackTop still counts it, so a later push lands above the
          // now-null slot.
          Object value = objectStack[index];
          objectStack[index] = null;
          objectResult = value;
        }
        return 0;
      case 9:
        {
          intStack[stackTop++] = operand;
        }
        return 0;
      case 10:
        {
          int offset = stackTop;
          // Uses the free slot above the top as scratch for the constant 33, which is added into
          // the current top without changing depth.
          intStack[stackTop] = 33;
          intStack[offset - 1] += intStack[offset];
          stackTop = offset;
        }
        return 0;
      case 11:
        {
          // Duplicates the top int and pushes 128 above it, raising depth by two.
          intStack[stackTop] = intStack[stackTop - 1];
          stackTop++;
          intStack[stackTop] = 128;
          stackTop++;
        }
        return 0;
      case 12:
        {
          int value = intStack[programCounter];
          programCounter++;
          intResult = value;
        }
        return 0;
      case 13:
        {
          int top = stackTop;
          stackTop--;
          // Replaces the second value with its remainder by the popped top; Java keeps the
          // dividend's sign, so -5 % 2 gives -1.
          intStack[top - 2] = intStack[top - 2] % intStack[stackTop];
        }
        return 0;
      case 14:
        {
          intStack[stackTop++] = 2;
        }
        return 0;
      case 15:
        {
          int flag = 1;
          stackTop--;
          // Pops an int and sets intResult to 1 only when it was zero; instruction 29 is the
          // opposite test.
          intResult = intStack[stackTop] != 0 ? 0 : flag;
        }
        return 0;
      case 16:
        {
          Object value = null;
          objectStack[stackTop++] = value;
        }
        return 0;
      case 17:
        {
          int index = stackTop - 1;
          Object value = objectStack[index];
          objectStack[index] = null;
          // The cast throws ClassCastException unless the top object is an int array; the length
          // is written at the same slot index.
          intStack[index] = ((int[]) value).length;
        }
        {
          // Popping afterwards leaves the length in intStack one slot above the new top, where a
          // following push would overwrite it.
          stackTop--;
          objectStack[stackTop] = null;
        }
        return 0;
      case 18:
        {
          int offset = stackTop;
          intStack[stackTop] = 5;
          intStack[offset - 1] += intStack[offset];
          stackTop = offset;
        }
        return 0;
      case 19:
        {
          intStack[stackTop] = intStack[stackTop - 1];
          stackTop++;
        }
        return 0;
      case 20:
        {
          intStack[stackTop++] = 128;
        }
        return 0;
      case 21:
        {
          stackTop--;
          intResult = intStack[stackTop];
        }
        return 0;
      case 22:
        {
          int none = 0;
          intStack[stackTop++] = none;
        }
        return 0;
      case 23:
        {
          int increment = 0;
          intStack[stackTop++] = increment + 1;
        }
        return 0;
      case 24:
        {
          int index = 0;
          while (index < stackTop) objectStack[index++] = null;
          stackTop = 0;
          Object input = objectInput;
          objectStack[stackTop++] = input;
        }
        return 0;
      case 25:
        {
          int offset = stackTop;
          intStack[stackTop] = 2;
          // Reduces the top int modulo 2, then lowers the top through the object array, so the
          // remainder stays just above the new top.
          intStack[offset - 1] %= intStack[offset];
          stackTop = offset;
          objectStack[--stackTop] = null;
        }
        return 0;
      case 26:
        {
          intStack[stackTop++] = 63;
        }
        return 0;
      case 27:
        {
          int top = stackTop;
          stackTop--;
          // Pops the top and adds it into the value beneath, e.g. 3 and 4 become 7.
          intStack[top - 2] = intStack[top - 2] + intStack[stackTop];
        }
        return 0;
      case 28:
        {
          int offset = stackTop;
          // Duplicates the top and reduces the copy modulo 128, e.g. 300 leaves 300 then 44.
          intStack[stackTop] = intStack[stackTop - 1];
          stackTop++;
          intStack[stackTop] = 128;
          stackTop++;
          intStack[offset] %= intStack[offset + 1];
          stackTop = offset + 1;
        }
        return 0;
      case 29:
        {
          int truth = 1;
          stackTop--;
          // Pops an int and sets intResult to 1 for any non-zero value, 0 otherwise.
          intResult = intStack[stackTop] == 0 ? 0 : truth;
        }
        return 0;
      case 30:
        {
          int index = stackTop - 1;
          Object value = objectStack[index];
          objectStack[index] = null;
          // Like instruction 17 but keeps the slot, so the length replaces the array on the stack.
          intStack[index] = ((int[]) value).length;
        }
        return 0;
      case 31:
        {
          int offset = stackTop;
          // Adds 23 to the top int, then duplicates the sum.
          intStack[stackTop] = 23;
          intStack[offset - 1] += intStack[offset];
          stackTop = offset;
          intStack[stackTop] = intStack[stackTop - 1];
          stackTop++;
        }
        return 0;
      case 32:
        {
          int offset = stackTop;
          intStack[stackTop] = 2;
          intStack[offset - 1] %= intStack[offset];
          stackTop = offset;
        }
        return 0;
      case 33:
        {
          intStack[stackTop++] = 57;
        }
        return 0;
      case 34:
        {
          // Pops b into a, then duplicates and pushes 128, so a, b becomes a+b, a+b, 128 with
          // depth up by one.
          int offset = stackTop - 1;
          stackTop = offset;
          intStack[offset - 1] += intStack[offset];
          stackTop = offset + 1;
          intStack[offset] = intStack[stackTop - 2];
          intStack[stackTop] = 128;
          stackTop++;
        }
        return 0;
      case 35:
        {
          int none = 0;
          // The constant works out as 87-82 is 5, minus ~0 (which is -1) gives 6, then 105, 46 and
          // 56, so 56 is pushed.
          intStack[stackTop++] = none + (87 - 82 - ~0 + 99 - 59 + 10);
        }
        return 0;
      case 36:
        {
          int offset = stackTop;
          intStack[stackTop] = 0;
          intStack[offset - 1] /= intStack[offset];
          stackTop = offset;
          objectStack[--stackTop] = null;
        }
        return 0;
      case 37:
        {
          int quadrupled = 0;
          intStack[stackTop++] = quadrupled + 4;
        }
        return 0;
      case 38:
        {
          intStack[stackTop++] = 77;
        }
        return 0;
      case 39:
        {
          intStack[stackTop++] = 31;
        }
        return 0;
      case 40:
        {
          intStack[stackTop++] = 33;
        }
        return 0;
      case 41:
        {
          int offset = stackTop;
          intStack[stackTop] = 43;
          intStack[offset - 1] += intStack[offset];
          stackTop = offset;
          intStack[stackTop] = intStack[stackTop - 1];
          stackTop++;
        }
        return 0;
      case 42:
        {
          int offset = stackTop;
          intStack[stackTop] = 128;
          // Reduces the top modulo 128 without changing depth.
          intStack[offset - 1] %= intStack[offset];
          stackTop = offset;
        }
        return 0;
      case 43:
        {
          int offset = stackTop;
          intStack[stackTop] = 65;
          intStack[offset - 1] += intStack[offset];
          stackTop = offset;
        }
        return 0;
      case 44:
        {
          Object value = objectStack[8];
          objectStack[stackTop++] = value;
        }
        return 0;
      case 45:
        {
          Object value = objectStack[9];
          objectStack[stackTop++] = value;
        }
        return 0;
      case 46:
        {
          int offset = stackTop;
          intStack[stackTop] = 67;
          intStack[offset - 1] += intStack[offset];
          stackTop = offset;
        }
        return 0;
      case 47:
        {
          // Pushes the parts count and 1; followed by instruction 48 this yields parts & 1, e.g. 5
          // gives 1.
          intStack[stackTop++] = intStack[10];
          intStack[stackTop++] = 1;
        }
        return 0;
      case 48:
        {
          int top = stackTop;
          stackTop--;
          // Bitwise AND of the two top ints, popping one.
          intStack[top - 2] = intStack[top - 2] & intStack[stackTop];
        }
        return 0;
      case 49:
        {
          int index = stackTop - 1;
          Object value = objectStack[index];
          // Pops the top object and stores it into slot 8, replacing the second constructor
          // argument.
          stackTop--;
          objectStack[index] = null;
          objectStack[8] = value;
        }
        return 0;
      case 50:
        {
          int value = intStack[10];
          intStack[stackTop++] = value;
        }
        return 0;
      case 51:
        {
          int offset = stackTop;
          intStack[stackTop] = 2;
          intStack[offset - 1] &= intStack[offset];
          stackTop = offset;
        }
        return 0;
      case 52:
        {
          int testValue = 0;
          int index = stackTop - 1;
          Object value = objectStack[index];
          stackTop--;
          objectStack[index] = null;
          // The offset is always zero, so the popped object goes to slot 9.
          objectStack[9 + testValue] = value;
        }
        return 0;
      case 53:
        {
          // Pushes the references in slots 7 and 8, first argument below the second.
          objectStack[stackTop] = objectStack[7];
          stackTop++;
          objectStack[stackTop] = objectStack[8];
          stackTop++;
        }
        return 0;
      case 54:
        {
          int top = stackTop;
          stackTop--;
          intStack[top - 2] = intStack[top - 2] % intStack[stackTop];
          // After the remainder, lowers the top once more and nulls that object slot, so the
          // remainder is left above the top.
          stackTop--;
          objectStack[stackTop] = null;
        }
        return 0;
      case 55:
        {
          int offset = stackTop;
          intStack[stackTop] = 27;
          intStack[offset - 1] += intStack[offset];
          stackTop = offset;
        }
        return 0;
      case 56:
        {
          int offset = stackTop;
          // The constant works out as 1-5 is -4, then -123, -3, 6 and finally 19 added to the top.
          intStack[stackTop] = (1 - 5 - 119 + 120 + 9 + 13);
          intStack[offset - 1] += intStack[offset];
          stackTop = offset;
        }
        return 0;
      case 57:
        {
          intStack[stackTop++] = 74;
        }
        return 0;
      case 58:
        {
          intStack[stackTop++] = 3;
        }
        return 0;
      case 59:
        {
          intStack[stackTop++] = 19;
        }
        return 0;
      case 60:
        {
          float value = floatRegister;
          floatStack[stackTop++] = value;
        }
        return 0;
      case 61:
        {
          int offset = stackTop;
          float fpPlaceholder = 0.0f;
          // Writes 0.0f as scratch above the top without raising it, then compares the top float
          // with it.
          floatStack[stackTop] = fpPlaceholder;
          stackTop = offset;
          // Stores 1, 0 or -1 in the int slot; a NaN top makes both tests false and gives -1.
          intStack[offset - 1] =
              (floatStack[offset - 1] > floatStack[offset] ? 1 : floatStack[offset - 1] == floatStack[offset] ? 0 : -1);
        }
        return 0;
      case 62:
        {
          long value = longRegister;
          longStack[stackTop++] = value;
        }
        return 0;
      case 63:
        {
          long zero = 0l;
          longStack[stackTop++] = zero;
        }
        return 0;
      case 64:
        {
          int top = stackTop;
          stackTop--;
          // Pops a long and replaces the one beneath with -1, 0 or 1 in the int array at that
          // slot, ordering them as signed longs.
          intStack[top - 2] =
              (longStack[top - 2] < longStack[stackTop] ? -1
                  : longStack[top - 2] == longStack[stackTop] ? 0 : 1);
        }
        return 0;
      case 65:
        {
          int top = stackTop;
          stackTop--;
          intStack[top - 2] = intStack[top - 2] - intStack[stackTop];
        }
        return 0;
      case 66:
        {
          intStack[stackTop++] = 12314;
          intStack[stackTop++] = 0;
        }
        return 0;
      case 67:
        {
          int top = stackTop;
          stackTop--;
          intStack[top - 2] = intStack[top - 2] + intStack[stackTop];
          // Truncates the sum to an unsigned 16-bit value, e.g. 65535 plus 1 becomes 0.
          intStack[top - 2] = (char) intStack[top - 2];
        }
        return 0;
      case 68:
        {
          intStack[stackTop++] = 8;
        }
        return 0;
      case 69:
        {
          intStack[stackTop++] = 16;
        }
        return 0;
      case 70:
        {
          int top = stackTop;
          stackTop--;
          // Arithmetic right shift keeps the sign; Java uses only the low five bits of the count,
          // so a shift of 33 acts as 1.
          intStack[top - 2] = intStack[top - 2] >> intStack[stackTop];
        }
        return 0;
      case 71:
        {
          int offset = stackTop;
          intStack[stackTop] = 24;
          // Shifts the top right by 24 then adds it into the slot below, so a, b becomes a + (b >>
          // 24).
          intStack[offset - 1] >>= intStack[offset];
          stackTop = offset - 1;
          intStack[offset - 2] += intStack[offset - 1];
        }
        return 0;
      case 72:
        {
          intStack[stackTop++] = 32588;
        }
        return 0;
      case 73:
        {
          int top = stackTop;
          stackTop--;
          // Three values a, b, c collapse to a + (b >> c), dropping depth by two.
          intStack[top - 2] = intStack[top - 2] >> intStack[stackTop];
          stackTop--;
          intStack[top - 3] = intStack[top - 3] + intStack[stackTop];
        }
        return 0;
      case 74:
        {
          int offset = stackTop - 1;
          // Narrows the top int to its low 16 bits in place.
          intStack[offset] = (char) intStack[offset];
        }
        return 0;
      case 75:
        {
          intStack[stackTop++] = 2 + 39;
        }
        return 0;
      case 76:
        {
          int top = stackTop;
          stackTop--;
          intStack[top - 2] = intStack[top - 2] * intStack[stackTop];
        }
        return 0;
      case 77:
        {
          // Copies the top int to intResult without popping it.
          intResult = intStack[stackTop - 1];
        }
        return 0;
      case 78:
        {
          intStack[stackTop++] = 119;
        }
        return 0;
      case 79:
        {
          int offset = stackTop;
          intStack[stackTop] = 31;
          intStack[offset - 1] += intStack[offset];
          stackTop = offset;
          intStack[stackTop] = intStack[stackTop - 1];
          stackTop++;
        }
        return 0;
      case 80:
        {
          int index = stackTop - 2;
          Object first = objectStack[index];
          objectStack[index] = null;
          index = stackTop - 1;
          Object second = objectStack[index];
          objectStack[index] = null;
          // Compares references, not contents, and pops both; intResult is 1 only for the same
          // object or two nulls.
          intResult = first != second ? 0 : 1;
          stackTop -= 2;
        }
        return 0;
      case 81:
        {
          int index = stackTop - 1;
          Object value = objectStack[index];
          // Pops the top object into slot 8, then pushes slot 7 in its place, so depth is
          // unchanged.
          stackTop--;
          objectStack[index] = null;
          objectStack[8] = value;
          stackTop = index + 1;
          objectStack[index] = objectStack[7];
        }
        return 0;
      case 82:
        {
          intStack[stackTop++] = 99;
        }
        return 0;
      case 83:
        {
          int offset = stackTop - 1;
          // Turns a, b into a+b, a+b by adding down and copying the sum back up, leaving depth
          // unchanged.
          stackTop--;
          intStack[offset - 1] += intStack[offset];
          stackTop++;
          intStack[offset] = intStack[offset - 1];
        }
        return 0;
      case 84:
        {
          int offset = stackTop;
          intStack[stackTop] = 105;
          intStack[offset - 1] += intStack[offset];
          stackTop = offset;
          intStack[stackTop] = intStack[stackTop - 1];
          stackTop++;
        }
        return 0;
      case 85:
        {
          intStack[stackTop++] = 88;
        }
        return 0;
      case 86:
        {
          intStack[stackTop++] = 1 + 33;
        }
        return 0;
      case 87:
        {
          intStack[stackTop++] = 28;
        }
        return 0;
      case 88:
        {
          intStack[stackTop++] = 5;
        }
        return 0;
      case 89:
        {
          intStack[stackTop++] = 0;
        }
        return 0;
      case 90:
        {
          intStack[stackTop++] = 92;
        }
        return 0;
      case 91:
        {
          intStack[stackTop++] = 27;
        }
        return 0;
    }
    // Unhandled numbers come back unchanged, so only known instructions return 0.
    return line;
  }

  /**
   * operand feeds instructions 2 and 9; intResult is written by the test, read and compare
   * instructions.
   */
  public int intResult, operand;
  public long longRegister, auxLongRegister;
  public float floatRegister, auxFloatRegister;
  public double doubleRegister, auxDoubleRegister;
  /**
   * objectInput is pushed by instructions 4 and 24; objectResult receives objects taken by 3 and
   * 8.
   */
  public Object objectResult, objectInput;

  /**
   * programCounter stays at -1 until instruction 2 runs, so instructions 3 and 12 need that to
   * come first.
   */
  public doWork(Object input, Object extra) {
    objectStack[7] = input;
    objectStack[8] = extra;
    stackTop = 0;
    programCounter = -1;
  }

  public doWork(Object input, Object half1, Object half2, int parts, Object full) {
    objectStack[7] = input;
    objectStack[8] = half1;
    objectStack[9] = half2;
    // The parts count sits in the int array rather than the object array, at slot 10.
    intStack[10] = parts;
    objectStack[11] = full;
    stackTop = 0;
    programCounter = -1;
  }

  /**
   * Fills slots 7 to 9 only, so slots 10 and 11 keep their defaults of zero and null.
   */
  public doWork(Object circuit, Object output, Object leftover) {
    objectStack[7] = circuit;
    objectStack[8] = output;
    objectStack[9] = leftover;
    stackTop = 0;
    programCounter = -1;
  }

  public doWork(Object temperature) {
    objectStack[7] = temperature;
    stackTop = 0;
    programCounter = -1;
  }
}
