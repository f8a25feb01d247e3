/*
 * Runs one instruction per execute call on a small stack machine whose int and object arrays share
 * one stackTop index, so a slot number means the same depth in both and any push moves the top for
 * both. Callers pass values in through input and operand and read them back from output and
 * result. The constructors seed some of slots 4 to 7, which later instructions treat as persistent
 * locals. A readPos cursor, set by instruction 1, lets instructions 2 and 11 walk upward from a
 * lowered top.
 */
package io.weldaria.softpos.library;

public class getReaderJobCallBackreader_release {
  /**
   * Pushed by instruction 3 and made the only entry by instruction 23.
   */
  public Object input;
  /**
   * Receives the object taken by instruction 2 or 7.
   */
  public Object output;
  /**
   * Immediate argument: instruction 1 lowers the stack by it and instruction 9 pushes it.
   */
  public int operand;
  public float floatOffset;
  public double doubleOffset;
  public long longRegister;
  public float floatRegister;
  public double doubleRegister;
  /**
   * Written by instructions 11, 13, 19, 20, 49 and 56; 13, 19 and 56 store only 0 or 1.
   */
  public int result;
  public long tempLong;

  /**
   * Every array holds eight slots, so pushing past index 7 or dropping below 0 throws
   * ArrayIndexOutOfBoundsException.
   */
  private final int[] intStack = new int[8];
  private final long[] longStack = new long[8];
  private final float[] floatStack = new float[8];
  private final double[] doubleStack = new double[8];
  private final Object[] objectStack = new Object[8];
  /**
   * Count of occupied slots; the top value sits at stackTop - 1.
   */
  private int stackTop;
  /**
   * Cursor for instructions 2 and 11; it starts at -1, so instruction 1 must run before either
   * reads through it.
   */
  private int readPos;

  public getReaderJobCallBackreader_release (Object param4, Object onFailed, int param6, Object param7) {
    // Slots 4 and 5 act as object locals that instructions 4, 31, 36 and 37 read or replace, and
    // intStack[6] is what instruction 34 pushes.
    objectStack[4] = param4;
    objectStack[5] = onFailed;
    intStack[6] = param6;
    objectStack[7] = param7;
    // The stack starts empty beneath the seeded slots, so pushes that reach depth 4 or more
    // overwrite them.
    stackTop = 0;
    readPos = -1;
  }

  /**
   * Leaves intStack[6] at its default 0 and objectStack[7] null.
   */
  public getReaderJobCallBackreader_release (Object param4, Object onFailed) {
    objectStack[4] = param4;
    objectStack[5] = onFailed;
    stackTop = 0;
    readPos = -1;
  }

  /**
   * Only slot 4 is seeded; slot 5 stays null until instruction 36 stores into it.
   */
  public getReaderJobCallBackreader_release (Object param4) {
    objectStack[4] = param4;
    stackTop = 0;
    readPos = -1;
  }

  // Runs a single stack-machine instruction; returns 0 when handled, or the instruction itself when unknown.
  public int execute (int label) {
    // Instructions 8 and 9 leave by break and still return 0; label 0 reaches default and also
    // returns 0, so it cannot be told apart from a handled instruction.
    switch (label) {
      case 1:
        // Lowers the top by operand and points readPos at the new top, so the dropped slots can be
        // read upward by 2 or 11; stackTop 5 with operand 2 sets both to 3.
        this.readPos = this.stackTop -= operand;
        return 0;
      case 2: {
        Object[] objects = this.objectStack;
        int pos = this.readPos;
        this.readPos = pos + 1;
        // Takes the object at the cursor, clears that slot and advances readPos, without moving
        // stackTop.
        Object value = objects[pos];
        objects[pos] = null;
        output = value;
        return 0;
      }
      case 3:
        this.objectStack[this.stackTop++] = input;
        return 0;
      case 4: {
        Object[] objects = this.objectStack;
        objects[this.stackTop++] = objects[4];
        return 0;
      }
      case 5:
        this.intStack[this.stackTop++] = 2;
        return 0;
      case 6: {
        // Pushes 2, folds it into the value below as a remainder, then pops that result and clears
        // its object slot; from stackTop 3 with ints[2] = 7 the stack ends at 2 with ints[2] left
        // as 1.
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 2;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] % ints[top];
        int next = this.stackTop = top - 1;
        this.objectStack[next] = null;
        return 0;
      }
      case 7: {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        // Peeks rather than pops: the top object goes to output and its slot is nulled, but
        // stackTop stays.
        Object value = objects[top - 1];
        objects[top - 1] = null;
        output = value;
        return 0;
      }
      case 8:
        break;
      case 9:
        this.intStack[this.stackTop++] = operand;
        break;
      case 10: {
        // Adds 87 to the top value and duplicates the sum, a net push of one; ints[1] = 5 at
        // stackTop 2 gives ints[1] = ints[2] = 92 and stackTop 3.
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 87;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        this.stackTop = top + 1;
        ints[top] = ints[top - 1];
        return 0;
      }
      case 11:
        // Reads the int at the cursor into result and advances readPos, as instruction 2 does for
        // objects.
        result = this.intStack[this.readPos++];
        return 0;
      case 12: {
        // Replaces the top with its remainder mod 128; Java keeps the dividend's sign, so -130
        // becomes -2 rather than 126.
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 128;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] % ints[top];
        return 0;
      }
      case 13: {
        int pos = --this.stackTop;
        // Pops and tests the popped value: nonzero gives 1, zero gives 0; instruction 19 gives the
        // inverse.
        result = this.intStack[pos] == 0 ? 0 : 1;
        return 0;
      }
      case 14: {
        // Pops the divisor and replaces the value below with the remainder, so 10 under 4 leaves
        // one entry holding 2; a zero divisor throws ArithmeticException.
        int top = this.stackTop;
        int next = this.stackTop = top - 1;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] % ints[next];
        return 0;
      }
      case 15:
        this.objectStack[this.stackTop++] = null;
        return 0;
      case 16: {
        // Swaps the top int[] for its length and then pops, so the length is left in intStack at
        // the new stackTop, just past the top.
        int[] ints = this.intStack;
        int top = this.stackTop;
        Object[] objects = this.objectStack;
        Object value = objects[top - 1];
        objects[top - 1] = null;
        ints[top - 1] = ((int[]) value).length;
        objects[this.stackTop = top - 1] = null;
        return 0;
      }
      case 17: {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 45;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        this.stackTop = top + 1;
        ints[top] = ints[top - 1];
        return 0;
      }
      case 18:
        this.intStack[this.stackTop++] = 128;
        return 0;
      case 19: {
        int pos = --this.stackTop;
        result = this.intStack[pos] != 0 ? 0 : 1;
        return 0;
      }
      case 20:
        // Pops the top int into result; instruction 49 copies it without popping.
        result = this.intStack[--this.stackTop];
        return 0;
      case 21:
        this.intStack[this.stackTop++] = 69;
        return 0;
      case 22:
        this.intStack[this.stackTop++] = 21;
        return 0;
      case 23: {
        // Nulls every occupied object slot, including seeded slots 4 and 5 when stackTop is above
        // them, then restarts the stack with input as its only entry.
        for (int pos = this.stackTop - 1; pos >= 0; pos--) {
          this.objectStack[pos] = null;
        }
        Object[] objects = this.objectStack;
        this.stackTop = 1;
        objects[0] = input;
        return 0;
      }
      case 24: {
        // Same mod-2 fold as instruction 6, but the result stays on the stack and no object slot
        // is cleared.
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 2;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] % ints[top];
        return 0;
      }
      case 25: {
        int pos = --this.stackTop;
        this.objectStack[pos] = null;
        return 0;
      }
      case 26: {
        // Pops two ints and pushes their sum, wrapping on int overflow; 14, 35 and 53 follow the
        // same steps with %, & and /, the lower value being the left operand.
        int top = this.stackTop;
        int next = this.stackTop = top - 1;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] + ints[next];
        return 0;
      }
      case 27: {
        // Duplicates the top int.
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = ints[top - 1];
        return 0;
      }
      case 28: {
        // Adds 35 to the top in place with no net push; 47 and 60 do the same with 45 and 19,
        // while 10, 17, 33, 38 and 50 also duplicate the sum.
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 35;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        return 0;
      }
      case 29:
        this.intStack[this.stackTop++] = 1;
        return 0;
      case 30:
        this.intStack[this.stackTop++] = 0;
        return 0;
      case 31: {
        // Pushes the object local in slot 5, as instruction 4 does for slot 4.
        Object[] objects = this.objectStack;
        objects[this.stackTop++] = objects[5];
        return 0;
      }
      case 32: {
        // Like 14, but then pops the remainder too and clears its object slot, a net drop of two.
        int top = this.stackTop;
        int next = this.stackTop = top - 1;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] % ints[next];
        int lower = this.stackTop = top - 2;
        this.objectStack[lower] = null;
        return 0;
      }
      case 33: {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 27;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        this.stackTop = top + 1;
        ints[top] = ints[top - 1];
        return 0;
      }
      case 34: {
        // Pushes the int in slot 6 and then 1 in one step; with the one- and two-argument
        // constructors the first is 0 unless a push has written index 6.
        int[] ints = this.intStack;
        int top = this.stackTop;
        int next = this.stackTop = top + 1;
        ints[top] = ints[6];
        this.stackTop = top + 2;
        ints[next] = 1;
        return 0;
      }
      case 35: {
        int top = this.stackTop;
        int next = this.stackTop = top - 1;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] & ints[next];
        return 0;
      }
      case 36: {
        // Pops the top object into slot 5, replacing the local that 31 and 37 push.
        int pos = this.stackTop - 1;
        this.stackTop = pos;
        Object[] objects = this.objectStack;
        Object value = objects[pos];
        objects[pos] = null;
        objects[5] = value;
        return 0;
      }
      case 37: {
        // Pushes slot 4 and then slot 5, so slot 5's object ends on top.
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int next = this.stackTop = top + 1;
        objects[top] = objects[4];
        this.stackTop = top + 2;
        objects[next] = objects[5];
        return 0;
      }
      case 38: {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 83;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        this.stackTop = top + 1;
        ints[top] = ints[top - 1];
        return 0;
      }
      case 39:
        this.intStack[this.stackTop++] = 105;
        return 0;
      case 40: {
        // Duplicates the top and reduces the copy mod 128, keeping the original below it; 200
        // becomes 200 under 72, a net push of one.
        int[] ints = this.intStack;
        int top = this.stackTop;
        int next = this.stackTop = top + 1;
        ints[top] = ints[top - 1];
        this.stackTop = top + 2;
        ints[next] = 128;
        int divisorPos = this.stackTop = top + 1;
        ints[top] %= ints[divisorPos];
        return 0;
      }
      case 41:
        this.intStack[this.stackTop++] = 111;
        return 0;
      case 42:
        this.intStack[this.stackTop++] = 13;
        return 0;
      case 43: {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 0;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] / ints[top];
        return 0;
      }
      case 44:
        this.intStack[this.stackTop++] = 1;
        return 0;
      case 45:
        this.intStack[this.stackTop++] = 52;
        return 0;
      case 46:
        this.intStack[this.stackTop++] = 41;
        return 0;
      case 47: {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 45;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        return 0;
      }
      case 48: {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        objects[top] = null;
        int[] ints = this.intStack;
        Object value = objects[top];
        objects[top] = null;
        ints[top] = ((int[]) value).length;
        return 0;
      }
      case 49:
        result = this.intStack[this.stackTop - 1];
        return 0;
      case 50: {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 1;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        this.stackTop = top + 1;
        ints[top] = ints[top - 1];
        return 0;
      }
      case 51:
        this.intStack[this.stackTop++] = 25;
        return 0;
      case 52:
        this.intStack[this.stackTop++] = 0;
        return 0;
      case 53: {
        // Integer division truncates toward zero, so -7 over 2 leaves -3.
        int top = this.stackTop;
        int next = this.stackTop = top - 1;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] / ints[next];
        return 0;
      }
      case 54:
        this.intStack[this.stackTop++] = 9;
        return 0;
      case 55: {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        objects[top] = null;
        int[] ints = this.intStack;
        Object value = objects[top];
        objects[top] = null;
        ints[top] = ((int[]) value).length;
        this.stackTop = top;
        objects[top] = null;
        return 0;
      }
      case 56: {
        // Pops two objects and sets result to 1 only when both are the same reference; equals is
        // never called, so equal but distinct objects give 0.
        int top = this.stackTop;
        int pos = top - 2;
        this.stackTop = pos;
        Object[] objects = this.objectStack;
        Object first = objects[pos];
        objects[pos] = null;
        Object second = objects[top - 1];
        objects[top - 1] = null;
        result = first != second ? 0 : 1;
        return 0;
      }
      case 57:
        this.intStack[this.stackTop++] = 95;
        return 0;
      case 58:
        this.intStack[this.stackTop++] = 87;
        return 0;
      case 59: {
        // Duplicates the top and pushes 128 above it; a following 14 leaves the same stack that 40
        // produces in one step.
        int[] ints = this.intStack;
        int top = this.stackTop;
        int next = this.stackTop = top + 1;
        ints[top] = ints[top - 1];
        this.stackTop = top + 2;
        ints[next] = 128;
        return 0;
      }
      case 60: {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 19;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        return 0;
      }
      case 61:
        this.intStack[this.stackTop++] = 28;
        return 0;
      case 62:
        this.intStack[this.stackTop++] = 47;
        return 0;
      default:
        return label;
    }
    return 0;
  }
}
