/*
 * Interprets one numbered opcode per call to execute. It works on five parallel typed arrays (int,
 * long, float, double, Object) that all share a single stackTop index, so an entry's type is set
 * by which array the opcode reads. Object positions 9 to 12 also act as fixed registers: the
 * constructors seed 9 and optionally 10, and opcodes move values between the stack top and those
 * slots. Callers pass values in through input, argCount and the three register fields, and read
 * them back from result, output, longValue and floatValue. Opcode 6 must run before the
 * cursor-reading opcodes, because the constructors leave cursor at -1.
 */
package io.weldaria.softpos.trustsdk.vm.runtime;

/**
 * Executes one stack-machine instruction per call; unknown opcodes are returned unchanged.
 */
public class StackMachine {
  /**
   * Written only by opcode 27, from the long array at the cursor position.
   */
  public long longValue;
  /**
   * Number of entries opcode 6 drops before pointing the cursor at them; opcode 8 pushes it as an
   * int.
   */
  public int argCount;
  public double doubleValue;
  public float floatValue;
  /**
   * Shared output of comparisons, null tests and int reads; opcodes 7, 21, 70, 82, 94, 131, 135
   * and 143 each overwrite it.
   */
  public int result;
  /**
   * Pushed onto the double array by opcode 34.
   */
  public double doubleRegister;
  /**
   * Pushed onto the float array by opcode 17.
   */
  public float floatRegister;
  /**
   * Pushed onto the long array by opcode 24.
   */
  public long longRegister;
  /**
   * Pushed by opcode 1, and placed at position 0 by opcode 99 after it clears the object stack.
   */
  public Object input;
  /**
   * Set by opcodes 10 and 64, each of which also nulls the slot it takes the object from.
   */
  public Object output;

  /**
   * Each array holds 13 entries, so a push at index 13 or a pop at index -1 throws
   * ArrayIndexOutOfBoundsException.
   */
  private final int[] intStack = new int[13];
  private final long[] longStack = new long[13];
  private final float[] floatStack = new float[13];
  private final double[] doubleStack = new double[13];
  /**
   * Indexes 9 to 12 also hold the registers that opcodes 2, 3, 11, 13, 22, 31, 142 and 144 read or
   * write, so an object stack deeper than nine entries lands in those same slots.
   */
  private final Object[] objectStack = new Object[13];

  /**
   * One top index for all five arrays; an int pushed at position 3 and a float read at position 3
   * use different arrays, and opcodes 14 and 47 push mixed types at consecutive positions.
   */
  private int stackTop;
  /**
   * Set by opcode 6 and advanced by 7, 10, 16 and 27; it only moves upward and is independent of
   * later stackTop changes.
   */
  private int cursor;

  /**
   * Each case sets stackTop through intermediate push and pop steps, and only the final value
   * matters. Handled opcodes return 0: 63 and 64 reach it through the trailing return, the rest
   * directly. Any unlisted number, including 0 and negatives, is returned unchanged, which lets
   * the caller see that nothing ran.
   */
  public int execute(int vmPosition) {
    switch (vmPosition) {
      case 1: {
        // Pushes the input object onto the object stack.
        objectStack[stackTop++] = input;
        return 0;
      }

      case 2: {
        // Net effect: register 10 gets the top object and the stack grows by a copy of it.
        // Example: stack [a] with stackTop 1 ends as [a, a], register 10 holds a, and stackTop is
        // 2.
        int top = stackTop;
        stackTop = top + 1;
        objectStack[top] = objectStack[top - 1];
        stackTop = top;
        Object value = objectStack[top];
        objectStack[top] = null;
        objectStack[10] = value;
        stackTop = top + 1;
        objectStack[top] = objectStack[top - 1];
        return 0;
      }

      case 3: {
        // Pops the top object into register 11, nulling the vacated slot.
        int index = stackTop - 1;
        stackTop = index;
        Object value = objectStack[index];
        objectStack[index] = null;
        objectStack[11] = value;
        return 0;
      }

      case 4: {
        intStack[stackTop++] = 5;
        return 0;
      }

      case 5: {
        intStack[stackTop++] = 0;
        return 0;
      }

      case 6: {
        // Drops argCount entries and points the cursor at the lowest of them. The primitive values
        // stay in their arrays, so 7, 16 and 27 can still read them. Example: stackTop 5 and
        // argCount 2 give stackTop 3 and cursor 3, and the following cursor reads take positions 3
        // and then 4.
        cursor = stackTop -= argCount;
        return 0;
      }

      case 7: {
        // Reads the int at the cursor, then advances it; position -1 throws if opcode 6 has not
        // run.
        result = intStack[cursor++];
        return 0;
      }

      case 8: {
        intStack[stackTop++] = argCount;
        return 0;
      }

      case 9: {
        int top = stackTop;
        int index = stackTop = top - 1;
        // Int addition of the top two entries into the lower one; overflow wraps as in Java int
        // arithmetic.
        intStack[top - 2] = intStack[top - 2] + intStack[index];
        return 0;
      }

      case 10: {
        // Takes the object left at the cursor position (usually above stackTop after opcode 6) and
        // clears it so that position holds no stale reference.
        int position = cursor;
        cursor = position + 1;
        Object value = objectStack[position];
        objectStack[position] = null;
        output = value;
        return 0;
      }

      case 11: {
        // Pushes register 9, which starts as the constructor's primary object.
        objectStack[stackTop++] = objectStack[9];
        return 0;
      }

      case 12: {
        // Pops the top object and nulls its slot.
        int index = --stackTop;
        objectStack[index] = null;
        return 0;
      }

      case 13: {
        objectStack[stackTop++] = objectStack[11];
        return 0;
      }

      case 14: {
        // Pushes three entries: int 20, int 0, then float 0.0f at the third position.
        int top = stackTop;
        int index = stackTop = top + 1;
        intStack[top] = 20;
        int next = stackTop = top + 2;
        intStack[index] = 0;
        stackTop = top + 3;
        floatStack[next] = 0.0f;
        return 0;
      }

      case 15: {
        floatStack[stackTop++] = 0.0f;
        return 0;
      }

      case 16: {
        // Reads the float at the cursor, then advances it.
        floatValue = floatStack[cursor++];
        return 0;
      }

      case 17: {
        floatStack[stackTop++] = floatRegister;
        return 0;
      }

      case 18: {
        // Compares the top float with 0.0f and replaces it with an int 1, 0 or -1 in place. NaN
        // fails both tests and gives -1. Example: 2.5f gives 1.
        int top = stackTop;
        stackTop = top + 1;
        floatStack[top] = 0.0f;
        stackTop = top;
        int index = top - 1;
        float left = floatStack[top - 1];
        float right = floatStack[top];
        intStack[index] = left > right ? 1 : (left == right ? 0 : -1);
        return 0;
      }

      case 19: {
        // Replaces the top object with register 9 and leaves the depth unchanged.
        int top = stackTop;
        int index = top - 1;
        stackTop = index;
        objectStack[index] = null;
        stackTop = top;
        objectStack[index] = objectStack[9];
        return 0;
      }

      case 20: {
        int top = stackTop;
        stackTop = top + 1;
        // Duplicates the top object reference.
        objectStack[top] = objectStack[top - 1];
        return 0;
      }

      case 21: {
        int index = stackTop - 1;
        stackTop = index;
        Object value = objectStack[index];
        objectStack[index] = null;
        // Pops an object; result is 1 when it is non-null and 0 for null.
        result = value == null ? 0 : 1;
        return 0;
      }

      case 22: {
        // Pops the top object into register 12 and puts register 11 in its place, so the depth is
        // unchanged.
        int top = stackTop;
        int index = top - 1;
        stackTop = index;
        Object value = objectStack[index];
        objectStack[index] = null;
        objectStack[12] = value;
        stackTop = top;
        objectStack[index] = objectStack[11];
        return 0;
      }

      case 23: {
        intStack[stackTop++] = 9;
        return 0;
      }

      case 24: {
        longStack[stackTop++] = longRegister;
        return 0;
      }

      case 25: {
        longStack[stackTop++] = 0L;
        return 0;
      }

      case 26: {
        // Compares the top two longs (-1, 0 or 1), then subtracts that from the int below them,
        // leaving one entry. Example: stackTop 3, int 10 at 0, longs 4 and 7 at 1 and 2: the
        // comparison gives -1, int 0 becomes 11, and stackTop ends at 1.
        int top = stackTop;
        int index = stackTop = top - 1;
        long left = longStack[top - 2];
        long right = longStack[index];
        intStack[top - 2] = left < right ? -1 : (left == right ? 0 : 1);
        int next = stackTop = top - 2;
        intStack[top - 3] = intStack[top - 3] - intStack[next];
        return 0;
      }

      case 27: {
        // Reads the long at the cursor into longValue, then advances the cursor.
        longValue = longStack[cursor++];
        return 0;
      }

      case 28: {
        // Pushes int 19851 followed by two float zeros, which adds three positions.
        int top = stackTop;
        int index = stackTop = top + 1;
        intStack[top] = 19851;
        int next = stackTop = top + 2;
        floatStack[index] = 0.0f;
        stackTop = top + 3;
        floatStack[next] = 0.0f;
        return 0;
      }

      case 29: {
        // Compares the top two floats into an int at the lower position and drops one entry; NaN
        // on either side gives -1.
        int top = stackTop;
        int index = stackTop = top - 1;
        float left = floatStack[top - 2];
        float right = floatStack[index];
        intStack[top - 2] = left > right ? 1 : (left == right ? 0 : -1);
        return 0;
      }

      case 30: {
        int top = stackTop;
        int index = stackTop = top - 1;
        intStack[top - 2] = intStack[top - 2] + intStack[index];
        // The char cast keeps the low 16 bits: 65535 + 2 becomes 1, and -1 becomes 65535.
        intStack[top - 2] = (char)intStack[top - 2];
        return 0;
      }

      case 31: {
        // Pushes register 12, which opcode 22 fills.
        objectStack[stackTop++] = objectStack[12];
        return 0;
      }

      case 32: {
        intStack[stackTop++] = 24;
        return 0;
      }

      case 33: {
        // Same long comparison as opcode 26, except that the result is added to the int below.
        int top = stackTop;
        int index = stackTop = top - 1;
        long left = longStack[top - 2];
        long right = longStack[index];
        intStack[top - 2] = left < right ? -1 : (left == right ? 0 : 1);
        int next = stackTop = top - 2;
        intStack[top - 3] = intStack[top - 3] + intStack[next];
        return 0;
      }

      case 34: {
        doubleStack[stackTop++] = doubleRegister;
        return 0;
      }

      case 35: {
        int top = stackTop;
        int index = stackTop = top + 1;
        intStack[top] = 8;
        stackTop = top + 2;
        intStack[index] = 0;
        return 0;
      }

      // Compares the top double with 0.0 in place, giving 1, 0 or -1, with NaN giving -1.
      case 36: {
        int top = stackTop;
        stackTop = top + 1;
        doubleStack[top] = 0.0;
        stackTop = top;
        int index = top - 1;
        double left = doubleStack[top - 1];
        double right = doubleStack[top];
        intStack[index] = left > right ? 1 : (left == right ? 0 : -1);
        return 0;
      }

      case 37: {
        int top = stackTop;
        int index = stackTop = top - 1;
        intStack[top - 2] = intStack[top - 2] - intStack[index];
        return 0;
      }

      case 38: {
        // Arithmetic right shift of the top int by 16 in place: -65536 gives -1 and 0x30000 gives
        // 3.
        int top = stackTop;
        stackTop = top + 1;
        intStack[top] = 16;
        stackTop = top;
        intStack[top - 1] = intStack[top - 1] >> intStack[top];
        return 0;
      }

      case 39: {
        int top = stackTop;
        // Truncates the top int to 16 bits without changing the depth.
        intStack[top - 1] = (char)intStack[top - 1];
        return 0;
      }

      case 40: {
        // Replaces the top object with register 11 and pushes int 16 above it.
        int top = stackTop;
        int index = top - 1;
        stackTop = index;
        objectStack[index] = null;
        stackTop = top;
        objectStack[index] = objectStack[11];
        stackTop = top + 1;
        intStack[top] = 16;
        return 0;
      }

      case 41: {
        // Compares the top long with 0L and adds the -1, 0 or 1 to the int below, leaving one
        // entry fewer.
        int top = stackTop;
        stackTop = top + 1;
        longStack[top] = 0L;
        stackTop = top;
        long left = longStack[top - 1];
        long right = longStack[top];
        intStack[top - 1] = left < right ? -1 : (left == right ? 0 : 1);
        int index = stackTop = top - 1;
        intStack[top - 2] = intStack[top - 2] + intStack[index];
        return 0;
      }

      case 42: {
        int top = stackTop;
        int index = stackTop = top + 1;
        intStack[top] = 81;
        stackTop = top + 2;
        intStack[index] = 48;
        return 0;
      }

      case 43: {
        intStack[stackTop++] = 1;
        return 0;
      }

      case 44: {
        // Same as opcode 26, followed by a char truncation of the difference, so 0 - 1 becomes
        // 65535.
        int top = stackTop;
        int index = stackTop = top - 1;
        long left = longStack[top - 2];
        long right = longStack[index];
        intStack[top - 2] = left < right ? -1 : (left == right ? 0 : 1);
        int next = stackTop = top - 2;
        intStack[top - 3] = intStack[top - 3] - intStack[next];
        intStack[top - 3] = (char)intStack[top - 3];
        return 0;
      }

      case 45: {
        intStack[stackTop++] = 14;
        return 0;
      }

      case 46: {
        // Compares the top long with 0L in place, so a negative long gives -1.
        int top = stackTop;
        stackTop = top + 1;
        longStack[top] = 0L;
        stackTop = top;
        int index = top - 1;
        long left = longStack[top - 1];
        long right = longStack[top];
        intStack[index] = left < right ? -1 : (left == right ? 0 : 1);
        return 0;
      }

      case 47: {
        // Pushes register 11 as an object and then int 21 at the next position.
        int top = stackTop;
        int index = stackTop = top + 1;
        objectStack[top] = objectStack[11];
        stackTop = top + 2;
        intStack[index] = 21;
        return 0;
      }

      case 48: {
        // Adds the top two ints, then pushes 50 and 0; the depth grows by one overall.
        int top = stackTop;
        int index = top - 1;
        stackTop = index;
        intStack[top - 2] = intStack[top - 2] + intStack[index];
        stackTop = top;
        intStack[index] = 50;
        stackTop = top + 1;
        intStack[top] = 0;
        return 0;
      }

      case 49: {
        // Adds the top two ints, then pushes -1; the depth is unchanged.
        int top = stackTop;
        int index = top - 1;
        stackTop = index;
        intStack[top - 2] = intStack[top - 2] + intStack[index];
        stackTop = top;
        intStack[index] = -1;
        return 0;
      }

      case 50: {
        int top = stackTop;
        int index = stackTop = top + 1;
        objectStack[top] = objectStack[11];
        stackTop = top + 2;
        intStack[index] = 20;
        return 0;
      }

      case 51: {
        intStack[stackTop++] = 70;
        return 0;
      }

      case 52: {
        int top = stackTop;
        int index = stackTop = top + 1;
        intStack[top] = 48;
        stackTop = top + 2;
        intStack[index] = 0;
        return 0;
      }

      case 53: {
        intStack[stackTop++] = 16;
        return 0;
      }

      case 54: {
        int top = stackTop;
        int index = stackTop = top - 1;
        // Java masks the shift count to its low five bits, so shifting by 33 is the same as
        // shifting by 1.
        intStack[top - 2] = intStack[top - 2] >> intStack[index];
        return 0;
      }

      case 55: {
        int top = stackTop;
        int index = stackTop = top + 1;
        objectStack[top] = objectStack[11];
        stackTop = top + 2;
        intStack[index] = 8;
        return 0;
      }

      case 56: {
        // Shifts the top int right by 8, then subtracts it from the int below, dropping one entry:
        // [1000, 512] becomes [998].
        int top = stackTop;
        stackTop = top + 1;
        intStack[top] = 8;
        stackTop = top;
        intStack[top - 1] = intStack[top - 1] >> intStack[top];
        int index = stackTop = top - 1;
        intStack[top - 2] = intStack[top - 2] - intStack[index];
        return 0;
      }

      case 57: {
        int top = stackTop;
        int index = stackTop = top + 1;
        intStack[top] = 92;
        stackTop = top + 2;
        intStack[index] = 0;
        return 0;
      }

      case 58: {
        int top = stackTop;
        int index = stackTop = top - 1;
        // Long comparison of the top two entries into an int at the lower position, dropping one
        // entry.
        long left = longStack[top - 2];
        long right = longStack[index];
        intStack[top - 2] = left < right ? -1 : (left == right ? 0 : 1);
        return 0;
      }

      case 59: {
        int top = stackTop;
        int index = top - 1;
        stackTop = index;
        // Subtracts the top int from the one below, then pushes 0, keeping the depth.
        intStack[top - 2] = intStack[top - 2] - intStack[index];
        stackTop = top;
        intStack[index] = 0;
        return 0;
      }

      case 60: {
        // Replaces the top object with register 10 and leaves the depth unchanged.
        int top = stackTop;
        int index = top - 1;
        stackTop = index;
        objectStack[index] = null;
        stackTop = top;
        objectStack[index] = objectStack[10];
        return 0;
      }

      case 61: {
        int top = stackTop;
        int index = stackTop = top + 1;
        intStack[top] = 2;
        stackTop = top + 2;
        intStack[index] = 2;
        return 0;
      }

      case 62: {
        int top = stackTop;
        int index = stackTop = top - 1;
        // A remainder by zero throws ArithmeticException. After the remainder, stackTop drops two,
        // so the computed value sits at the new top position, and that position's object slot is
        // nulled.
        intStack[top - 2] = intStack[top - 2] % intStack[index];
        int next = stackTop = top - 2;
        objectStack[next] = null;
        return 0;
      }

      case 63: {
        // No state change; falls through to the trailing return 0.
        break;
      }

      case 64: {
        int top = stackTop;
        // Moves the top object into output but leaves stackTop unchanged, so that position stays
        // counted with null in it.
        Object value = objectStack[top - 1];
        objectStack[top - 1] = null;
        output = value;
        break;
      }

      case 65: {
        intStack[stackTop++] = 2;
        return 0;
      }

      case 66: {
        int top = stackTop;
        stackTop = top + 1;
        intStack[top] = 107;
        stackTop = top;
        intStack[top - 1] = intStack[top - 1] + intStack[top];
        return 0;
      }

      case 67: {
        int top = stackTop;
        stackTop = top + 1;
        // Duplicates the top int.
        intStack[top] = intStack[top - 1];
        return 0;
      }

      case 68: {
        int top = stackTop;
        stackTop = top + 1;
        intStack[top] = 128;
        stackTop = top;
        // Java's remainder keeps the dividend's sign: 300 gives 44, and -130 gives -2.
        intStack[top - 1] = intStack[top - 1] % intStack[top];
        return 0;
      }

      case 69: {
        int top = stackTop;
        int index = stackTop = top - 1;
        // Remainder of the top two ints, dropping one; a zero divisor throws ArithmeticException.
        intStack[top - 2] = intStack[top - 2] % intStack[index];
        return 0;
      }

      case 70: {
        int index = --stackTop;
        // Pops an int; result is 1 for non-zero and 0 for zero. Opcode 82 gives the opposite.
        result = intStack[index] == 0 ? 0 : 1;
        return 0;
      }

      case 71: {
        intStack[stackTop++] = 76;
        return 0;
      }

      case 72: {
        // Compares the top long with 1L in place: 0L gives -1 and 5L gives 1.
        int top = stackTop;
        stackTop = top + 1;
        longStack[top] = 1L;
        stackTop = top;
        int index = top - 1;
        long left = longStack[top - 1];
        long right = longStack[top];
        intStack[index] = left < right ? -1 : (left == right ? 0 : 1);
        return 0;
      }

      case 73: {
        // Shifts the int at the lower position left by the top int, then writes long 1L at the top
        // position, so the depth stays the same.
        int top = stackTop;
        int index = top - 1;
        stackTop = index;
        intStack[top - 2] = intStack[top - 2] << intStack[index];
        stackTop = top;
        longStack[index] = 1L;
        return 0;
      }

      case 74: {
        intStack[stackTop++] = 5857;
        return 0;
      }

      case 75: {
        int top = stackTop;
        int index = stackTop = top + 1;
        floatStack[top] = 1.0f;
        stackTop = top + 2;
        floatStack[index] = 1.0f;
        return 0;
      }

      case 76: {
        floatStack[stackTop++] = 2.0f;
        return 0;
      }

      case 77: {
        // Uses the float comparison as an int divisor for the entry below, so equal floats give 0
        // and throw ArithmeticException.
        int top = stackTop;
        int index = stackTop = top - 1;
        float left = floatStack[top - 2];
        float right = floatStack[index];
        intStack[top - 2] = left > right ? 1 : (left == right ? 0 : -1);
        int next = stackTop = top - 2;
        intStack[top - 3] = intStack[top - 3] / intStack[next];
        return 0;
      }

      case 78: {
        intStack[stackTop++] = 111;
        return 0;
      }

      case 79: {
        // Adds the top two ints, then duplicates the sum: [3, 4] becomes [7, 7].
        int top = stackTop;
        int index = top - 1;
        stackTop = index;
        intStack[top - 2] = intStack[top - 2] + intStack[index];
        stackTop = top;
        intStack[index] = intStack[top - 2];
        return 0;
      }

      case 80: {
        intStack[stackTop++] = 128;
        return 0;
      }

      case 81: {
        int top = stackTop;
        stackTop = top + 1;
        intStack[top] = 2;
        stackTop = top;
        intStack[top - 1] = intStack[top - 1] % intStack[top];
        return 0;
      }

      case 82: {
        int index = --stackTop;
        result = intStack[index] != 0 ? 0 : 1;
        return 0;
      }

      case 83: {
        // Adds 101 to the top int and pushes a copy of the result; opcodes 87, 136 and 148 do the
        // same with 15, 71 and 11.
        int top = stackTop;
        stackTop = top + 1;
        intStack[top] = 101;
        stackTop = top;
        intStack[top - 1] = intStack[top - 1] + intStack[top];
        stackTop = top + 1;
        intStack[top] = intStack[top - 1];
        return 0;
      }

      case 84: {
        // Pushes a null object.
        objectStack[stackTop++] = null;
        return 0;
      }

      case 85: {
        int top = stackTop;
        stackTop = top + 1;
        intStack[top] = 55;
        stackTop = top;
        intStack[top - 1] = intStack[top - 1] + intStack[top];
        return 0;
      }

      case 86: {
        int top = stackTop;
        stackTop = top + 1;
        intStack[top] = 5;
        stackTop = top;
        intStack[top - 1] = intStack[top - 1] % intStack[top];
        return 0;
      }

      case 87: {
        int top = stackTop;
        stackTop = top + 1;
        intStack[top] = 15;
        stackTop = top;
        intStack[top - 1] = intStack[top - 1] + intStack[top];
        stackTop = top + 1;
        intStack[top] = intStack[top - 1];
        return 0;
      }

      case 88: {
        int top = stackTop;
        int index = stackTop = top + 1;
        objectStack[top] = objectStack[11];
        stackTop = top + 2;
        intStack[index] = 89;
        return 0;
      }

      case 89: {
        intStack[stackTop++] = 40;
        return 0;
      }

      case 90: {
        // Shifts the second int right by the top int, multiplies the third by that result, then
        // pushes 43. Example: [3, 64, 2] becomes [48, 43], and the depth drops by one.
        int top = stackTop;
        int index = stackTop = top - 1;
        intStack[top - 2] = intStack[top - 2] >> intStack[index];
        int next = top - 2;
        stackTop = next;
        intStack[top - 3] = intStack[top - 3] * intStack[next];
        stackTop = top - 1;
        intStack[next] = 43;
        return 0;
      }

      case 91: {
        // Shifts right by the popped count, then pushes -1, keeping the depth.
        int top = stackTop;
        int index = top - 1;
        stackTop = index;
        intStack[top - 2] = intStack[top - 2] >> intStack[index];
        stackTop = top;
        intStack[index] = -1;
        return 0;
      }

      case 92: {
        longStack[stackTop++] = 1L;
        return 0;
      }

      case 93: {
        int top = stackTop;
        int index = stackTop = top - 1;
        intStack[top - 2] = intStack[top - 2] - intStack[index];
        intStack[top - 2] = (char)intStack[top - 2];
        return 0;
      }

      case 94: {
        // Pops the top int into result; opcode 135 reads it without popping.
        result = intStack[--stackTop];
        return 0;
      }

      case 95: {
        intStack[stackTop++] = 6;
        return 0;
      }

      case 96: {
        intStack[stackTop++] = 22;
        return 0;
      }

      case 97: {
        intStack[stackTop++] = 65;
        return 0;
      }

      case 98: {
        intStack[stackTop++] = 31;
        return 0;
      }

      case 99: {
        // clear the object stack and restart it with the input
        for (int index = stackTop - 1; index >= 0; index--) {
          // Covers only positions below stackTop, so registers 9 to 12 are cleared too only when
          // stackTop is above them; the primitive arrays keep their contents.
          objectStack[index] = null;
        }
        // Afterward the depth is exactly 1, whatever it was before.
        stackTop = 1;
        objectStack[0] = input;
        return 0;
      }

      case 100: {
        intStack[stackTop++] = 33;
        return 0;
      }

      case 101: {
        // Shifts the second int right by the top int and adds the result to the third, dropping
        // two entries: [5, 32, 3] becomes [9].
        int top = stackTop;
        int index = stackTop = top - 1;
        intStack[top - 2] = intStack[top - 2] >> intStack[index];
        int next = stackTop = top - 2;
        intStack[top - 3] = intStack[top - 3] + intStack[next];
        return 0;
      }

      case 102: {
        int top = stackTop;
        int index = stackTop = top + 1;
        intStack[top] = 100;
        stackTop = top + 2;
        intStack[index] = 0;
        return 0;
      }

      case 103: {
        intStack[stackTop++] = -1;
        return 0;
      }

      case 104: {
        // Nulls the top object slot without changing the depth.
        int top = stackTop;
        int index = top - 1;
        stackTop = index;
        objectStack[index] = null;
        stackTop = top;
        objectStack[index] = null;
        return 0;
      }

      case 105: {
        int top = stackTop;
        int index = stackTop = top + 1;
        intStack[top] = 22;
        stackTop = top + 2;
        intStack[index] = 0;
        return 0;
      }

      case 106: {
        // Adds the top two ints, writes int 123 at the next position, then pushes long 0L above
        // it; the depth grows by one.
        int top = stackTop;
        int index = top - 1;
        stackTop = index;
        intStack[top - 2] = intStack[top - 2] + intStack[index];
        stackTop = top;
        intStack[index] = 123;
        stackTop = top + 1;
        longStack[top] = 0L;
        return 0;
      }

      case 107: {
        int top = stackTop;
        int index = stackTop = top + 1;
        intStack[top] = 0;
        stackTop = top + 2;
        intStack[index] = 0;
        return 0;
      }

      case 108: {
        intStack[stackTop++] = 11;
        return 0;
      }

      case 109: {
        intStack[stackTop++] = 7;
        return 0;
      }

      case 110: {
        int top = stackTop;
        int index = stackTop = top + 1;
        intStack[top] = 144;
        stackTop = top + 2;
        intStack[index] = 0;
        return 0;
      }

      case 111: {
        intStack[stackTop++] = 20;
        return 0;
      }

      case 112: {
        int top = stackTop;
        int index = top - 1;
        stackTop = index;
        intStack[top - 2] = intStack[top - 2] + intStack[index];
        stackTop = top;
        intStack[index] = 6;
        return 0;
      }

      case 113: {
        int top = stackTop;
        int index = stackTop = top - 1;
        intStack[top - 2] = intStack[top - 2] >> intStack[index];
        int next = top - 2;
        stackTop = next;
        intStack[top - 3] = intStack[top - 3] - intStack[next];
        stackTop = top - 1;
        intStack[next] = 1;
        return 0;
      }

      case 114: {
        int top = stackTop;
        // Sign-extends the low byte of the top int before adding it to the one below, then
        // truncates to char. Example: 10 and 255 give 9, and 0 and 200 give 65480.
        intStack[top - 1] = (byte)intStack[top - 1];
        int index = stackTop = top - 1;
        intStack[top - 2] = intStack[top - 2] + intStack[index];
        intStack[top - 2] = (char)intStack[top - 2];
        return 0;
      }

      case 115: {
        intStack[stackTop++] = 28;
        return 0;
      }

      case 116: {
        intStack[stackTop++] = 48;
        return 0;
      }

      case 117: {
        // Pushes int 0, then a null object at the next position.
        int top = stackTop;
        int index = stackTop = top + 1;
        intStack[top] = 0;
        stackTop = top + 2;
        objectStack[index] = null;
        return 0;
      }

      case 118: {
        int top = stackTop;
        int index = stackTop = top + 1;
        objectStack[top] = null;
        stackTop = top + 2;
        intStack[index] = 31;
        return 0;
      }

      case 119: {
        intStack[stackTop++] = 18;
        return 0;
      }

      case 120: {
        intStack[stackTop++] = 150;
        return 0;
      }

      case 121: {
        int top = stackTop;
        stackTop = top + 1;
        intStack[top] = 20;
        stackTop = top;
        intStack[top - 1] = intStack[top - 1] + intStack[top];
        return 0;
      }

      case 122: {
        int top = stackTop;
        int index = stackTop = top - 1;
        intStack[top - 2] = intStack[top - 2] >> intStack[index];
        int next = top - 2;
        stackTop = next;
        intStack[top - 3] = intStack[top - 3] - intStack[next];
        stackTop = top - 1;
        intStack[next] = 168;
        return 0;
      }

      case 123: {
        int top = stackTop;
        int index = stackTop = top + 1;
        intStack[top] = 0;
        int next = stackTop = top + 2;
        intStack[index] = 0;
        stackTop = top + 3;
        intStack[next] = 0;
        return 0;
      }

      case 124: {
        // Pushes two null objects, then int 31 at the third position.
        int top = stackTop;
        int index = stackTop = top + 1;
        objectStack[top] = null;
        int next = stackTop = top + 2;
        objectStack[index] = null;
        stackTop = top + 3;
        intStack[next] = 31;
        return 0;
      }

      case 125: {
        intStack[stackTop++] = 3;
        return 0;
      }

      case 126: {
        int top = stackTop;
        stackTop = top + 1;
        intStack[top] = 125;
        stackTop = top;
        intStack[top - 1] = intStack[top - 1] + intStack[top];
        return 0;
      }

      case 127: {
        // Duplicates the top int and pushes 128 above it.
        int top = stackTop;
        int index = stackTop = top + 1;
        intStack[top] = intStack[top - 1];
        stackTop = top + 2;
        intStack[index] = 128;
        return 0;
      }

      case 128: {
        int top = stackTop;
        stackTop = top + 1;
        intStack[top] = 35;
        stackTop = top;
        intStack[top - 1] = intStack[top - 1] + intStack[top];
        return 0;
      }

      case 129: {
        int top = stackTop;
        stackTop = top + 1;
        intStack[top] = 31;
        stackTop = top;
        intStack[top - 1] = intStack[top - 1] * intStack[top];
        return 0;
      }

      case 130: {
        // Net effect replaces the top two ints x and y with (x + y) * 31, dropping one entry.
        // Example: [2, 3] becomes [155]; overflow wraps.
        int top = stackTop;
        int index = top - 1;
        stackTop = index;
        intStack[top - 2] = intStack[top - 2] + intStack[index];
        stackTop = top;
        intStack[index] = 31;
        int next = stackTop = top - 1;
        intStack[top - 2] = intStack[top - 2] * intStack[next];
        return 0;
      }

      case 131: {
        int index = stackTop - 1;
        stackTop = index;
        Object value = objectStack[index];
        objectStack[index] = null;
        // Pops an object; result is 1 for null and 0 otherwise.
        result = value != null ? 0 : 1;
        return 0;
      }

      case 132: {
        int top = stackTop;
        int index = stackTop = top - 1;
        intStack[top - 2] = intStack[top - 2] * intStack[index];
        return 0;
      }

      case 133: {
        // Adds the top two ints, then pushes 31; following it with opcode 132 gives the same
        // result as opcode 130.
        int top = stackTop;
        int index = top - 1;
        stackTop = index;
        intStack[top - 2] = intStack[top - 2] + intStack[index];
        stackTop = top;
        intStack[index] = 31;
        return 0;
      }

      case 134: {
        // Multiplies the top two ints into the lower one, then stores register 9 in the object
        // array at the upper position; the depth is unchanged.
        int top = stackTop;
        int index = top - 1;
        stackTop = index;
        intStack[top - 2] = intStack[top - 2] * intStack[index];
        stackTop = top;
        objectStack[index] = objectStack[9];
        return 0;
      }

      case 135: {
        result = intStack[stackTop - 1];
        return 0;
      }

      case 136: {
        int top = stackTop;
        stackTop = top + 1;
        intStack[top] = 71;
        stackTop = top;
        intStack[top - 1] = intStack[top - 1] + intStack[top];
        stackTop = top + 1;
        intStack[top] = intStack[top - 1];
        return 0;
      }

      case 137: {
        intStack[stackTop++] = 71;
        return 0;
      }

      case 138: {
        intStack[stackTop++] = 47;
        return 0;
      }

      case 139: {
        intStack[stackTop++] = 94;
        return 0;
      }

      case 140: {
        intStack[stackTop++] = 36;
        return 0;
      }

      case 141: {
        intStack[stackTop++] = 74;
        return 0;
      }

      case 142: {
        objectStack[stackTop++] = objectStack[10];
        return 0;
      }

      case 143: {
        // Pops two objects and clears both slots; result is 1 only when they are the same
        // reference (two nulls count as equal), since it uses == and not equals.
        int top = stackTop;
        int index = top - 2;
        stackTop = index;
        Object left = objectStack[index];
        objectStack[index] = null;
        Object right = objectStack[top - 1];
        objectStack[top - 1] = null;
        result = left != right ? 0 : 1;
        return 0;
      }

      case 144: {
        // Pops the top object into register 10 and puts register 9 in its place.
        int top = stackTop;
        int index = top - 1;
        stackTop = index;
        Object value = objectStack[index];
        objectStack[index] = null;
        objectStack[10] = value;
        stackTop = top;
        objectStack[index] = objectStack[9];
        return 0;
      }

      case 145: {
        // Pushes 2 and 2, then reduces them to 2 % 2, so the net effect is a single int 0.
        int top = stackTop;
        int index = stackTop = top + 1;
        intStack[top] = 2;
        stackTop = top + 2;
        intStack[index] = 2;
        int next = stackTop = top + 1;
        intStack[top] %= intStack[next];
        return 0;
      }

      case 146: {
        intStack[stackTop++] = 87;
        return 0;
      }

      case 147: {
        int top = stackTop;
        stackTop = top + 1;
        intStack[top] = 67;
        stackTop = top;
        intStack[top - 1] = intStack[top - 1] + intStack[top];
        return 0;
      }

      case 148: {
        int top = stackTop;
        stackTop = top + 1;
        intStack[top] = 11;
        stackTop = top;
        intStack[top - 1] = intStack[top - 1] + intStack[top];
        stackTop = top + 1;
        intStack[top] = intStack[top - 1];
        return 0;
      }

      case 149: {
        intStack[stackTop++] = 1;
        return 0;
      }

      case 150: {
        intStack[stackTop++] = 66;
        return 0;
      }

      default: {
        // Unlisted opcodes change no state.
        return vmPosition;
      }
    }
    // Reached only from opcodes 63 and 64.
    return 0;
  }

  public StackMachine(Object primary, Object secondary) {
    // Seeds registers 9 and 10. A cursor of -1 makes opcodes 7, 10, 16 and 27 throw until opcode 6
    // sets it.
    this.objectStack[9] = primary;
    this.objectStack[10] = secondary;
    this.stackTop = 0;
    this.cursor = -1;
  }

  public StackMachine(Object primary) {
    // Register 10 stays null, so opcodes 142 and 60 use null until opcode 2 or 144 fills it.
    this.objectStack[9] = primary;
    this.stackTop = 0;
    this.cursor = -1;
  }
}
