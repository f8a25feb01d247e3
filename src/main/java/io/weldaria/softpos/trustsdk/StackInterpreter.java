/*
 * Executes one numbered instruction per call against five typed arrays (int, long, float, double
 * and object) that all share a single top index, so what a slot means depends on which array the
 * instruction reads or writes. A caller sets an input field such as operand, longOperand,
 * floatOperand, doubleOperand or argument, calls execute with an opcode, and then reads flag,
 * result, longResult or floatResult. Object slots 9 to 23 and int slots 11 to 15 hold named values
 * that outlast pushes and pops, provided the working stack stays below those indices. The
 * constructors fill object slots 9 to 12 and start with an empty stack. To collect several values,
 * opcode 1 lowers the top by operand entries and points the read cursor at the lowest of them.
 * Opcodes 2, 20, 76 and 97 then return those entries in the order they were pushed.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Stack machine with separate int, long, float, double and object stacks.
 * Fixed slots of the int and object stacks also serve as local variables.
 */
public class StackInterpreter {
  /**
   * Input for opcode 146, which pushes it onto the long stack; set it before calling execute.
   */
  public long longOperand;
  /**
   * Input read by opcode 5, which pushes it as an int, and by opcode 1, which takes it as the
   * number of entries to drop before the read cursor walks them.
   */
  public int operand;
  /**
   * Input pushed by opcode 3, and placed alone in slot 0 by opcode 36 when that opcode resets the
   * object stack.
   */
  public Object argument;
  /**
   * Output of opcode 97: the float at the read cursor.
   */
  public float floatResult;
  /**
   * Output of opcode 76: the long at the read cursor.
   */
  public long longResult;
  public double doubleResult;
  /**
   * Input for opcode 98, which pushes it onto the float stack.
   */
  public float floatOperand;
  /**
   * Output of the test opcodes; the polarity differs: 6 and 94 set 1 for zero or null, while 22
   * and 9 set 1 for nonzero or non-null. Opcodes 7 and 38 set 1 for same and different references
   * respectively, and 20 and 31 copy a raw int.
   */
  public int flag;
  /**
   * Input for opcode 108, which pushes it onto the double stack.
   */
  public double doubleOperand;
  /**
   * Output of opcode 2 (object at the read cursor) and opcode 13 (object at the top).
   */
  public Object result;
  /**
   * Int working stack. Slots 11 to 15 double as int locals through opcodes 39 to 44, 265 to 268
   * and 273. Popping an int only moves stackTop, so the old value stays in the array until it is
   * overwritten.
   */
  private final int[] intStack = new int[24];
  /**
   * Long working stack, indexed by the same stackTop as the other arrays; an index holds a live
   * long only if the most recent writer at that index used this array.
   */
  private final long[] longStack = new long[24];
  /**
   * Float working stack, sharing stackTop with the other arrays; comparison opcodes read two
   * floats here and leave their -1, 0 or 1 result in the int array at the same index.
   */
  private final float[] floatStack = new float[24];
  /**
   * Double working stack; only opcode 108 pushes here and only opcode 109 reads it back, comparing
   * the top entry with 0.0.
   */
  private final double[] doubleStack = new double[24];
  /**
   * Object working stack whose slots 9 to 23 also serve as locals, filled by the constructors and
   * by the store opcodes. Most pops write null into the freed slot so the array does not keep the
   * popped object reachable.
   */
  private final Object[] objectStack = new Object[24];
  /**
   * Index of the next free slot, shared by all five arrays; it starts at 0, and because the arrays
   * hold 24 entries a push at 24 throws ArrayIndexOutOfBoundsException.
   */
  private int stackTop;
  // read position for results taken back from the stacks
  private int pc;

  // Runs one instruction; returns 0 when it was handled, otherwise the opcode itself.
  public int execute(int opcode) {
    // Each case finds its operands at stackTop - 1, stackTop - 2 and so on, and adjusts stackTop
    // itself. No case checks bounds, so popping from an empty stack or pushing past slot 23 throws
    // ArrayIndexOutOfBoundsException.
    switch (opcode) {
    case 1:
      {
        // Drops operand entries and points the read cursor at the lowest one dropped, so later
        // reads return them oldest first. Example: stackTop 5 and operand 2 give stackTop 3 and pc
        // 3, and the reads visit slots 3 then 4. The dropped slots are not cleared here; opcode 2
        // clears object slots as it reads them.
        this.pc = this.stackTop -= operand;
        return 0;
      }
    case 2:
      {
        // Reads the object at the read cursor, advances the cursor and clears the slot. The
        // constructors set pc to -1, so using this before opcode 1 throws
        // ArrayIndexOutOfBoundsException.
        Object[] objects = this.objectStack;
        int read = this.pc;
        this.pc = read + 1;
        Object value = objects[read];
        objects[read] = null;
        result = value;
        return 0;
      }
    case 3:
      {
        // Pushes the caller-supplied argument field.
        objectStack[stackTop++] = argument;
        return 0;
      }
    case 4:
      {
        Object[] objects = this.objectStack;
        // Pushes a second reference to local 9, the first constructor argument; the local itself
        // is left in place.
        objects[stackTop++] = objects[9];
        return 0;
      }
    case 5:
      {
        // Pushes the operand field as an int.
        intStack[stackTop++] = operand;
        return 0;
      }
    case 6:
      {
        int index = --stackTop;
        // Pops an int and sets flag to 1 when it was zero and 0 otherwise, which is the reverse of
        // opcode 22.
        flag = intStack[index] != 0 ? 0 : 1;
        return 0;
      }
    case 7:
      {
        // Pops two objects and sets flag to 1 when both are the same reference; this compares
        // identity with ==, not equals. Opcode 38 gives the inverse result.
        int top = this.stackTop;
        int index = top - 2;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        Object other = objects[top - 1];
        objects[top - 1] = null;
        flag = value != other ? 0 : 1;
        return 0;
      }
    case 8:
      {
        // Pushes a null object reference.
        objectStack[stackTop++] = null;
        return 0;
      }
    case 9:
      {
        // Pops an object and sets flag to 1 when it is non-null; opcode 94 gives the inverse.
        int index = this.stackTop - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        flag = value == null ? 0 : 1;
        return 0;
      }
    case 10:
      {
        // Duplicates the top object reference, so both slots then refer to the same object.
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        objects[top] = objects[top - 1];
        return 0;
      }
    case 11:
      {
        // Pops the top object into local 10.
        int index = this.stackTop - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[10] = value;
        return 0;
      }
    case 12:
      {
        // Replaces the top object with local 10. stackTop is lowered and then restored, so the
        // depth does not change. Opcodes 167, 191, 279, 283 and 292 do the same with locals 11,
        // 18, 12, 9 and 13.
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        objects[index] = null;
        this.stackTop = top;
        objects[index] = objects[10];
        return 0;
      }
    case 13:
      {
        // Copies the top object into result and clears its slot but leaves stackTop unchanged, so
        // the slot still counts and a later pop there yields null.
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        Object value = objects[top - 1];
        objects[top - 1] = null;
        result = value;
        return 0;
      }
    case 14:
      {
        // Pops and discards the top object.
        int index = --stackTop;
        objectStack[index] = null;
        return 0;
      }
    case 15:
      {
        // Pushes the constant 2; many later opcodes push a different fixed int the same way.
        intStack[stackTop++] = 2;
        return 0;
      }
    case 16:
      {
        // Replaces the top int with its remainder by 2, using the slot above the top as scratch.
        // Example: 7 gives 1, and -7 gives -1 because Java's remainder takes the sign of the
        // dividend.
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 2;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] % ints[top];
        return 0;
      }
    case 17:
      {
        // Writes 2 into two fresh slots, then stores 2 % 2 in the lower one and leaves stackTop
        // one above where it started. The net effect is a push of 0, with the scratch slot above
        // still holding 2.
        int[] ints = this.intStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        ints[top] = 2;
        this.stackTop = top + 2;
        ints[index] = 2;
        int index2 = this.stackTop = top + 1;
        ints[top] %= ints[index2];
        return 0;
      }
    case 18:
      {
        intStack[stackTop++] = 43;
        return 0;
      }
    case 19:
      {
        // Turns [a, b] into [a+b, a+b, 128]. Example: 3 and 4 become 7, 7, 128. The addition wraps
        // on int overflow.
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] + ints[index];
        this.stackTop = top;
        ints[index] = ints[top - 2];
        this.stackTop = top + 1;
        ints[top] = 128;
        return 0;
      }
    case 20:
      {
        // Copies the int at the read cursor into flag and advances the cursor. The cursor is
        // shared with opcodes 2, 76 and 97, so mixed reads step through a single run of slots.
        flag = intStack[pc++];
        return 0;
      }
    case 21:
      {
        // Pops the divisor and replaces the value below it with the remainder; a zero divisor
        // throws ArithmeticException. Opcodes 25, 48, 69, 71 and 115 follow the same two-in,
        // one-out shape with division, add, and, subtract and arithmetic shift right.
        int top = this.stackTop;
        int index = this.stackTop = top - 1;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] % ints[index];
        return 0;
      }
    case 22:
      {
        int index = --stackTop;
        // Pops an int and sets flag to 1 when it was nonzero.
        flag = intStack[index] == 0 ? 0 : 1;
        return 0;
      }
    case 23:
      {
        intStack[stackTop++] = 85;
        return 0;
      }
    case 24:
      {
        intStack[stackTop++] = 0;
        return 0;
      }
    case 25:
      {
        int top = this.stackTop;
        int index = this.stackTop = top - 1;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] / ints[index];
        return 0;
      }
    case 26:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 25;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        this.stackTop = top + 1;
        ints[top] = ints[top - 1];
        return 0;
      }
    case 27:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 128;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] % ints[top];
        return 0;
      }
    case 28:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 123;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        return 0;
      }
    case 29:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        ints[top] = ints[top - 1];
        this.stackTop = top + 2;
        ints[index] = 128;
        return 0;
      }
    case 30:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        Object[] objects = this.objectStack;
        Object value = objects[top - 1];
        objects[top - 1] = null;
        ints[top - 1] = ((int[]) value).length;
        return 0;
      }
    case 31:
      {
        // Pops an int and copies it into flag unchanged.
        flag = intStack[--stackTop];
        return 0;
      }
    case 32:
      {
        intStack[stackTop++] = 77;
        return 0;
      }
    case 33:
      {
        intStack[stackTop++] = 47;
        return 0;
      }
    case 34:
      {
        intStack[stackTop++] = 1;
        return 0;
      }
    case 35:
      {
        intStack[stackTop++] = 0;
        return 0;
      }
    case 36:
      {
        // Nulls every object slot below the old top, then leaves a stack of one entry: argument at
        // slot 0. Only the object array is cleared. If stackTop was above 9, this loop also nulls
        // local slots 9 up to the old top.
        for (int index = this.stackTop - 1; index >= 0; index--) {
          this.objectStack[index] = null;
        }
        Object[] objects = this.objectStack;
        this.stackTop = 1;
        objects[0] = argument;
        return 0;
      }
    case 37:
      {
        Object[] objects = this.objectStack;
        // Pushes local 10.
        objects[stackTop++] = objects[10];
        return 0;
      }
    case 38:
      {
        // Pops two objects and sets flag to 1 when they are different references.
        int top = this.stackTop;
        int index = top - 2;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        Object other = objects[top - 1];
        objects[top - 1] = null;
        flag = value == other ? 0 : 1;
        return 0;
      }
    case 39:
      {
        // Pops an int into int local 11; opcodes 40 and 41 do the same for locals 12 and 13.
        // Opcodes 42 to 44 push those locals back. These locals share the int array with the
        // stack, so pushing deep enough overwrites them.
        int index = --stackTop;
        int[] ints = this.intStack;
        ints[11] = ints[index];
        return 0;
      }
    case 40:
      {
        int index = --stackTop;
        int[] ints = this.intStack;
        ints[12] = ints[index];
        return 0;
      }
    case 41:
      {
        int index = --stackTop;
        int[] ints = this.intStack;
        ints[13] = ints[index];
        return 0;
      }
    case 42:
      {
        int[] ints = this.intStack;
        ints[stackTop++] = ints[11];
        return 0;
      }
    case 43:
      {
        int[] ints = this.intStack;
        ints[stackTop++] = ints[12];
        return 0;
      }
    case 44:
      {
        int[] ints = this.intStack;
        ints[stackTop++] = ints[13];
        return 0;
      }
    case 45:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        ints[top] = 2;
        this.stackTop = top + 2;
        ints[index] = 2;
        return 0;
      }
    case 46:
      // Does nothing. Like opcode 47 below, it leaves the switch with break and reaches the shared
      // return 0 after it.
      break;
    case 47:
      intStack[stackTop++] = 121;
      break;
    case 48:
      {
        // Pops b and adds it to a: [3, 4] gives 7.
        int top = this.stackTop;
        int index = this.stackTop = top - 1;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] + ints[index];
        return 0;
      }
    case 49:
      {
        // Duplicates the top int.
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = ints[top - 1];
        return 0;
      }
    case 50:
      {
        intStack[stackTop++] = 128;
        return 0;
      }
    case 51:
      {
        // Adds 5 to the top int. Opcodes 52, 65, 218, 219, 232, 301, 303, 307, 310, 314, 317 and
        // 322 do the same with other constants and the same scratch-slot trick.
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 5;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        return 0;
      }
    case 52:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 71;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        return 0;
      }
    case 53:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        ints[top] = 11;
        this.stackTop = top + 2;
        ints[index] = 0;
        return 0;
      }
    case 54:
      {
        intStack[stackTop++] = 25;
        return 0;
      }
    case 55:
      {
        intStack[stackTop++] = 30;
        return 0;
      }
    case 56:
      {
        intStack[stackTop++] = 52;
        return 0;
      }
    case 57:
      {
        intStack[stackTop++] = 51;
        return 0;
      }
    case 58:
      {
        // Pushes 24, 0 and 0.
        int[] ints = this.intStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        ints[top] = 24;
        int index2 = this.stackTop = top + 2;
        ints[index] = 0;
        this.stackTop = top + 3;
        ints[index2] = 0;
        return 0;
      }
    case 59:
      {
        // Turns [a, b] into [a+b, 818].
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] + ints[index];
        this.stackTop = top;
        ints[index] = 818;
        return 0;
      }
    case 60:
      {
        // Arithmetic right shift of the top int by 16: 0x30000 gives 3, and -65536 gives -1
        // because the sign bit is copied in.
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 16;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] >> ints[top];
        return 0;
      }
    case 61:
      {
        // Pushes 22450 and then 0.
        int[] ints = this.intStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        ints[top] = 22450;
        this.stackTop = top + 2;
        ints[index] = 0;
        return 0;
      }
    case 62:
      {
        // Adds the top two ints and keeps only the low 16 bits, read as unsigned. Example: 65535 +
        // 2 gives 1, and -1 + 0 gives 65535.
        int top = this.stackTop;
        int index = this.stackTop = top - 1;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] + ints[index];
        ints[top - 2] = (char) ints[top - 2];
        return 0;
      }
    case 63:
      {
        // Computes the remainder of the top two ints, then lowers stackTop by two and clears the
        // object slot at the new top. The net effect is two entries popped and the remainder not
        // kept. A zero divisor still throws ArithmeticException.
        int top = this.stackTop;
        int index = this.stackTop = top - 1;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] % ints[index];
        int index2 = this.stackTop = top - 2;
        this.objectStack[index2] = null;
        return 0;
      }
    case 64:
      {
        intStack[stackTop++] = 67;
        return 0;
      }
    case 65:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 15;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        return 0;
      }
    case 66:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        ints[top] = ints[top - 1];
        this.stackTop = top + 2;
        ints[index] = 128;
        int index2 = this.stackTop = top + 1;
        ints[top] %= ints[index2];
        return 0;
      }
    case 67:
      {
        Object[] objects = this.objectStack;
        // Pushes local 12.
        objects[stackTop++] = objects[12];
        return 0;
      }
    case 68:
      {
        int index = this.stackTop - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[22] = value;
        return 0;
      }
    case 69:
      {
        int top = this.stackTop;
        int index = this.stackTop = top - 1;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] & ints[index];
        return 0;
      }
    case 70:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        objects[top] = objects[22];
        this.stackTop = top + 2;
        objects[index] = objects[top];
        return 0;
      }
    case 71:
      {
        int top = this.stackTop;
        int index = this.stackTop = top - 1;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] - ints[index];
        return 0;
      }
    case 72:
      {
        Object[] objects = this.objectStack;
        objects[stackTop++] = objects[22];
        return 0;
      }
    case 73:
      {
        int index = this.stackTop - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[12] = value;
        return 0;
      }
    case 74:
      {
        int index = this.stackTop - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[23] = value;
        return 0;
      }
    case 75:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        ints[top] = 29;
        long[] longs = this.longStack;
        this.stackTop = top + 2;
        longs[index] = 0L;
        return 0;
      }
    case 76:
      {
        // Copies the long at the read cursor into longResult and advances the shared cursor.
        longResult = longStack[pc++];
        return 0;
      }
    case 77:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] + ints[index];
        this.stackTop = top;
        ints[index] = 842;
        return 0;
      }
    case 78:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 16;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] >> ints[top];
        int index = this.stackTop = top - 1;
        ints[top - 2] = ints[top - 2] + ints[index];
        return 0;
      }
    case 79:
      {
        intStack[stackTop++] = 16;
        return 0;
      }
    case 80:
      {
        int top = this.stackTop;
        int index = this.stackTop = top - 1;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] >> ints[index];
        ints[top - 2] = (char) ints[top - 2];
        return 0;
      }
    case 81:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[12] = value;
        int index2 = top - 2;
        this.stackTop = index2;
        Object other = objects[index2];
        objects[index2] = null;
        objects[20] = other;
        this.stackTop = top - 1;
        objects[index2] = objects[12];
        return 0;
      }
    case 82:
      {
        // Pops the top object into local 13.
        int index = this.stackTop - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[13] = value;
        return 0;
      }
    case 83:
      {
        intStack[stackTop++] = 10;
        return 0;
      }
    case 84:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[14] = value;
        this.stackTop = top;
        objects[index] = objects[13];
        return 0;
      }
    case 85:
      {
        Object[] objects = this.objectStack;
        objects[stackTop++] = objects[13];
        return 0;
      }
    case 86:
      {
        int index = this.stackTop - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[15] = value;
        return 0;
      }
    case 87:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        objects[top] = objects[14];
        this.stackTop = top + 2;
        objects[index] = objects[15];
        return 0;
      }
    case 88:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[16] = value;
        int index2 = top - 2;
        this.stackTop = index2;
        Object other = objects[index2];
        objects[index2] = null;
        objects[21] = other;
        return 0;
      }
    case 89:
      {
        Object[] objects = this.objectStack;
        objects[stackTop++] = objects[16];
        return 0;
      }
    case 90:
      {
        Object[] objects = this.objectStack;
        objects[stackTop++] = objects[21];
        return 0;
      }
    case 91:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        Object value = objects[top - 1];
        objects[top - 1] = null;
        Object other = objects[top - 2];
        objects[top - 2] = null;
        objects[top - 1] = other;
        objects[top - 2] = value;
        return 0;
      }
    case 92:
      {
        Object[] objects = this.objectStack;
        objects[stackTop++] = objects[14];
        return 0;
      }
    case 93:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        objects[top] = objects[20];
        Object value = objects[top];
        objects[top] = null;
        Object other = objects[top - 1];
        objects[top - 1] = null;
        objects[top] = other;
        objects[top - 1] = value;
        return 0;
      }
    case 94:
      {
        // Pops an object and sets flag to 1 when it is null.
        int index = this.stackTop - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        flag = value != null ? 0 : 1;
        return 0;
      }
    case 95:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        ints[top] = 36;
        float[] floats = this.floatStack;
        this.stackTop = top + 2;
        floats[index] = 0.0F;
        return 0;
      }
    case 96:
      {
        // Pushes a float 0.0.
        floatStack[stackTop++] = 0.0F;
        return 0;
      }
    case 97:
      {
        // Copies the float at the read cursor into floatResult and advances the shared cursor.
        floatResult = floatStack[pc++];
        return 0;
      }
    case 98:
      {
        // Pushes the floatOperand field.
        floatStack[stackTop++] = floatOperand;
        return 0;
      }
    case 99:
      {
        int top = this.stackTop;
        int index = this.stackTop = top - 1;
        int[] ints = this.intStack;
        float[] floats = this.floatStack;
        float left = floats[top - 2];
        float right = floats[index];
        ints[top - 2] = left > right ? 1 : left == right ? 0 : -1;
        int index2 = this.stackTop = top - 2;
        ints[top - 3] = ints[top - 3] + ints[index2];
        return 0;
      }
    case 100:
      {
        // Pushes the constant 870.
        intStack[stackTop++] = 870;
        return 0;
      }
    case 101:
      {
        // Truncates the top int to its low 16 bits as unsigned: -1 gives 65535, and 70000 gives
        // 4464.
        int[] ints = this.intStack;
        int top = this.stackTop;
        ints[top - 1] = (char) ints[top - 1];
        return 0;
      }
    case 102:
      {
        Object[] objects = this.objectStack;
        // Pushes local 11.
        objects[stackTop++] = objects[11];
        return 0;
      }
    case 103:
      {
        intStack[stackTop++] = 22;
        return 0;
      }
    case 104:
      {
        // Pushes 48 and then 0.
        int[] ints = this.intStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        ints[top] = 48;
        this.stackTop = top + 2;
        ints[index] = 0;
        return 0;
      }
    case 105:
      {
        intStack[stackTop++] = 907;
        return 0;
      }
    case 106:
      {
        intStack[stackTop++] = 48;
        return 0;
      }
    case 107:
      {
        intStack[stackTop++] = 15;
        return 0;
      }
    case 108:
      {
        // Pushes the doubleOperand field.
        doubleStack[stackTop++] = doubleOperand;
        return 0;
      }
    case 109:
      {
        double[] doubles = this.doubleStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        doubles[top] = 0.0;
        this.stackTop = top;
        int[] ints = this.intStack;
        int index = top - 1;
        double left = doubles[top - 1];
        double right = doubles[top];
        ints[index] = left > right ? 1 : left == right ? 0 : -1;
        return 0;
      }
    case 110:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] - ints[index];
        this.stackTop = top;
        ints[index] = 929;
        return 0;
      }
    case 111:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        Object value = objects[top - 1];
        objects[top - 1] = null;
        Object other = objects[top - 2];
        objects[top - 2] = null;
        objects[top - 1] = other;
        objects[top - 2] = value;
        objects[this.stackTop = top - 1] = null;
        return 0;
      }
    case 112:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        Object value = objects[top - 1];
        objects[top - 1] = null;
        objects[top] = value;
        Object other = objects[top - 2];
        objects[top - 2] = null;
        objects[top - 1] = other;
        objects[top - 2] = value;
        return 0;
      }
    case 113:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        Object value = objects[top - 1];
        objects[top - 1] = null;
        Object other = objects[top - 2];
        objects[top - 2] = null;
        objects[top - 1] = other;
        objects[top - 2] = value;
        int[] ints = this.intStack;
        this.stackTop = top + 1;
        ints[top] = 0;
        Object third = objects[top - 1];
        objects[top - 1] = null;
        objects[top] = third;
        ints[top - 1] = ints[top];
        return 0;
      }
    case 114:
      {
        int top = this.stackTop;
        int index = top - 3;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        Object[] array = (Object[]) value;
        int position = this.intStack[top - 2];
        Object other = objects[top - 1];
        objects[top - 1] = null;
        array[position] = other;
        return 0;
      }
    case 115:
      {
        int top = this.stackTop;
        // Arithmetic right shift by the top int. Java uses only the low five bits of the count, so
        // a shift of 33 acts as a shift of 1.
        int index = this.stackTop = top - 1;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] >> ints[index];
        return 0;
      }
    case 116:
      {
        // Pushes the constant 11.
        intStack[stackTop++] = 11;
        return 0;
      }
    case 117:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 16;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] >> ints[top];
        int index = this.stackTop = top - 1;
        ints[top - 2] = ints[top - 2] - ints[index];
        return 0;
      }
    case 118:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        objects[top] = null;
        Object value = objects[top];
        objects[top] = null;
        Object other = objects[top - 1];
        objects[top - 1] = null;
        objects[top] = other;
        objects[top - 1] = value;
        return 0;
      }
    case 119:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        Object value = objects[top - 1];
        objects[top - 1] = null;
        objects[top] = value;
        Object other = objects[top - 2];
        objects[top - 2] = null;
        objects[top - 1] = other;
        objects[top - 2] = value;
        Object third = objects[top];
        objects[top] = null;
        Object fourth = objects[top - 1];
        objects[top - 1] = null;
        objects[top] = fourth;
        objects[top - 1] = third;
        int[] ints = this.intStack;
        this.stackTop = top + 2;
        ints[index] = 0;
        return 0;
      }
    case 120:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        Object value = objects[top - 2];
        objects[top - 2] = null;
        objects[top - 1] = value;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 1];
        return 0;
      }
    case 121:
      {
        intStack[stackTop++] = 23;
        return 0;
      }
    case 122:
      {
        intStack[stackTop++] = 4;
        return 0;
      }
    case 123:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 24;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] >> ints[top];
        return 0;
      }
    case 124:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        objects[top] = objects[top - 1];
        int[] ints = this.intStack;
        this.stackTop = top + 2;
        ints[index] = 0;
        return 0;
      }
    case 125:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        Object value = objects[top - 1];
        objects[top - 1] = null;
        objects[top] = value;
        Object other = objects[top - 2];
        objects[top - 2] = null;
        objects[top - 1] = other;
        Object third = objects[top - 3];
        objects[top - 3] = null;
        objects[top - 2] = third;
        objects[top - 3] = value;
        this.stackTop = top;
        objects[top] = null;
        return 0;
      }
    case 126:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        objects[top] = objects[13];
        this.stackTop = top;
        Object value = objects[top];
        objects[top] = null;
        objects[12] = value;
        this.stackTop = top + 1;
        objects[top] = objects[10];
        return 0;
      }
    case 127:
      {
        int index = this.stackTop - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[14] = value;
        return 0;
      }
    case 128:
      {
        int index = this.stackTop - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[16] = value;
        return 0;
      }
    case 129:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[17] = value;
        this.stackTop = top;
        objects[index] = objects[12];
        return 0;
      }
    case 130:
      {
        Object[] objects = this.objectStack;
        objects[stackTop++] = objects[17];
        return 0;
      }
    case 131:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        Object value = objects[top - 1];
        objects[top - 1] = null;
        Object other = objects[top - 2];
        objects[top - 2] = null;
        objects[top - 1] = other;
        objects[top - 2] = value;
        int[] ints = this.intStack;
        this.stackTop = top + 1;
        ints[top] = 0;
        return 0;
      }
    case 132:
      {
        int top = this.stackTop;
        int index = this.stackTop = top - 1;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] >> ints[index];
        int index2 = this.stackTop = top - 2;
        ints[top - 3] = ints[top - 3] + ints[index2];
        return 0;
      }
    case 133:
      {
        intStack[stackTop++] = 13;
        return 0;
      }
    case 134:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        Object value = objects[top - 1];
        objects[top - 1] = null;
        objects[top] = value;
        Object other = objects[top - 2];
        objects[top - 2] = null;
        objects[top - 1] = other;
        Object third = objects[top - 3];
        objects[top - 3] = null;
        objects[top - 2] = third;
        objects[top - 3] = value;
        return 0;
      }
    case 135:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        objects[top] = objects[13];
        this.stackTop = top + 2;
        objects[index] = objects[14];
        return 0;
      }
    case 136:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        objects[top] = objects[15];
        this.stackTop = top + 2;
        objects[index] = objects[14];
        return 0;
      }
    case 137:
      {
        Object[] objects = this.objectStack;
        objects[stackTop++] = objects[15];
        return 0;
      }
    case 138:
      {
        int index = this.stackTop - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[17] = value;
        return 0;
      }
    case 139:
      {
        int index = this.stackTop - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[18] = value;
        return 0;
      }
    case 140:
      {
        Object[] objects = this.objectStack;
        objects[stackTop++] = objects[18];
        return 0;
      }
    case 141:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        objects[top] = objects[17];
        this.stackTop = top + 2;
        objects[index] = objects[18];
        return 0;
      }
    case 142:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[15] = value;
        this.stackTop = top;
        objects[index] = objects[13];
        return 0;
      }
    case 143:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        objects[top] = objects[top - 1];
        this.stackTop = top;
        Object value = objects[top];
        objects[top] = null;
        objects[16] = value;
        return 0;
      }
    case 144:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        ints[top] = 56;
        int index2 = this.stackTop = top + 2;
        ints[index] = 0;
        this.stackTop = top + 3;
        ints[index2] = 0;
        return 0;
      }
    case 145:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] - ints[index];
        this.stackTop = top;
        ints[index] = 943;
        return 0;
      }
    case 146:
      {
        // Pushes the longOperand field.
        longStack[stackTop++] = longOperand;
        return 0;
      }
    case 147:
      {
        // Pushes a long 0.
        longStack[stackTop++] = 0L;
        return 0;
      }
    case 148:
      {
        int top = this.stackTop;
        int index = this.stackTop = top - 1;
        int[] ints = this.intStack;
        long[] longs = this.longStack;
        long left = longs[top - 2];
        long right = longs[index];
        ints[top - 2] = left < right ? -1 : left == right ? 0 : 1;
        int index2 = this.stackTop = top - 2;
        ints[top - 3] = ints[top - 3] + ints[index2];
        return 0;
      }
    case 149:
      {
        intStack[stackTop++] = 24;
        return 0;
      }
    case 150:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[20] = value;
        this.stackTop = top;
        objects[index] = objects[14];
        return 0;
      }
    case 151:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[13] = value;
        this.stackTop = top;
        objects[index] = objects[14];
        int[] ints = this.intStack;
        this.stackTop = top + 1;
        ints[top] = 10;
        return 0;
      }
    case 152:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[19] = value;
        int index2 = top - 2;
        this.stackTop = index2;
        Object other = objects[index2];
        objects[index2] = null;
        objects[21] = other;
        return 0;
      }
    case 153:
      {
        Object[] objects = this.objectStack;
        // Pushes local 19.
        objects[stackTop++] = objects[19];
        return 0;
      }
    case 154:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        objects[top] = objects[21];
        Object value = objects[top];
        objects[top] = null;
        Object other = objects[top - 1];
        objects[top - 1] = null;
        objects[top] = other;
        objects[top - 1] = value;
        return 0;
      }
    case 155:
      {
        Object[] objects = this.objectStack;
        // Pushes local 20.
        objects[stackTop++] = objects[20];
        return 0;
      }
    case 156:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        objects[top] = objects[top - 1];
        this.stackTop = top;
        Object value = objects[top];
        objects[top] = null;
        objects[14] = value;
        return 0;
      }
    case 157:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        objects[top] = objects[top - 1];
        this.stackTop = top;
        Object value = objects[top];
        objects[top] = null;
        objects[13] = value;
        int index = top - 1;
        this.stackTop = index;
        Object other = objects[index];
        objects[index] = null;
        objects[15] = other;
        return 0;
      }
    case 158:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        objects[top] = objects[13];
        int[] ints = this.intStack;
        this.stackTop = top + 2;
        ints[index] = 10;
        return 0;
      }
    case 159:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[13] = value;
        this.stackTop = top;
        objects[index] = objects[15];
        return 0;
      }
    case 160:
      {
        int index = this.stackTop - 1;
        // Pops the top object into local 19.
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[19] = value;
        return 0;
      }
    case 161:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[12] = value;
        int index2 = top - 2;
        this.stackTop = index2;
        Object other = objects[index2];
        objects[index2] = null;
        objects[20] = other;
        return 0;
      }
    case 162:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[10] = value;
        this.stackTop = top;
        objects[index] = objects[12];
        return 0;
      }
    case 163:
      {
        intStack[stackTop++] = 40;
        return 0;
      }
    case 164:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] + ints[index];
        this.stackTop = top;
        ints[index] = 1001;
        return 0;
      }
    case 165:
      {
        long[] longs = this.longStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        longs[top] = 0L;
        this.stackTop = top;
        int[] ints = this.intStack;
        long left = longs[top - 1];
        long right = longs[top];
        ints[top - 1] = left < right ? -1 : left == right ? 0 : 1;
        int index = this.stackTop = top - 1;
        ints[top - 2] = ints[top - 2] - ints[index];
        return 0;
      }
    case 166:
      {
        int top = this.stackTop;
        int index = this.stackTop = top - 1;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] - ints[index];
        ints[top - 2] = (char) ints[top - 2];
        return 0;
      }
    case 167:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        objects[index] = null;
        this.stackTop = top;
        objects[index] = objects[11];
        return 0;
      }
    case 168:
      {
        intStack[stackTop++] = 38;
        return 0;
      }
    case 169:
      {
        int top = this.stackTop;
        int index = this.stackTop = top - 1;
        int[] ints = this.intStack;
        float[] floats = this.floatStack;
        float left = floats[top - 2];
        float right = floats[index];
        ints[top - 2] = left > right ? 1 : left == right ? 0 : -1;
        int index2 = top - 2;
        this.stackTop = index2;
        ints[top - 3] = ints[top - 3] - ints[index2];
        this.stackTop = top - 1;
        ints[index2] = 1038;
        return 0;
      }
    case 170:
      {
        long[] longs = this.longStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        longs[top] = 0L;
        this.stackTop = top;
        int[] ints = this.intStack;
        long left = longs[top - 1];
        long right = longs[top];
        ints[top - 1] = left < right ? -1 : left == right ? 0 : 1;
        int index = this.stackTop = top - 1;
        ints[top - 2] = ints[top - 2] + ints[index];
        return 0;
      }
    case 171:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        ints[top] = 0;
        int index2 = this.stackTop = top + 2;
        ints[index] = 0;
        this.stackTop = top + 3;
        ints[index2] = 0;
        return 0;
      }
    case 172:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[20] = value;
        this.stackTop = top;
        objects[index] = objects[17];
        return 0;
      }
    case 173:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        objects[top] = objects[17];
        int[] ints = this.intStack;
        this.stackTop = top + 2;
        ints[index] = 10;
        return 0;
      }
    case 174:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[15] = value;
        this.stackTop = top;
        objects[index] = objects[18];
        return 0;
      }
    case 175:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        objects[top] = objects[15];
        this.stackTop = top + 2;
        objects[index] = objects[19];
        return 0;
      }
    case 176:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[12] = value;
        int index2 = top - 2;
        this.stackTop = index2;
        Object other = objects[index2];
        objects[index2] = null;
        objects[21] = other;
        this.stackTop = top - 1;
        objects[index2] = objects[12];
        return 0;
      }
    case 177:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        objects[top] = objects[9];
        int index2 = this.stackTop = top + 2;
        objects[index] = objects[14];
        this.stackTop = top + 3;
        objects[index2] = objects[22];
        return 0;
      }
    case 178:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        objects[top] = objects[top - 1];
        this.stackTop = top + 2;
        objects[index] = objects[9];
        return 0;
      }
    case 179:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        objects[top] = objects[22];
        this.stackTop = top + 2;
        objects[index] = objects[10];
        return 0;
      }
    case 180:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        objects[top] = objects[22];
        this.stackTop = top + 2;
        objects[index] = objects[11];
        return 0;
      }
    case 181:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        objects[top] = objects[22];
        int[] ints = this.intStack;
        this.stackTop = top + 2;
        ints[index] = 1;
        return 0;
      }
    case 182:
      {
        Object[] objects = this.objectStack;
        // Pushes local 23.
        objects[stackTop++] = objects[23];
        return 0;
      }
    case 183:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[14] = value;
        this.stackTop = top;
        objects[index] = objects[22];
        return 0;
      }
    case 184:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[11] = value;
        this.stackTop = top;
        objects[index] = objects[22];
        return 0;
      }
    case 185:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[10] = value;
        this.stackTop = top;
        objects[index] = objects[22];
        return 0;
      }
    case 186:
      {
        int index = this.stackTop - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[9] = value;
        return 0;
      }
    case 187:
      {
        intStack[stackTop++] = 27;
        return 0;
      }
    case 188:
      {
        int top = this.stackTop;
        // Turns [a, b] into [a+b, 1076].
        int index = top - 1;
        this.stackTop = index;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] + ints[index];
        this.stackTop = top;
        ints[index] = 1076;
        return 0;
      }
    case 189:
      {
        float[] floats = this.floatStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        floats[top] = 0.0F;
        this.stackTop = top + 2;
        floats[index] = 0.0F;
        return 0;
      }
    case 190:
      {
        float[] floats = this.floatStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        floats[top] = 0.0F;
        this.stackTop = top;
        int[] ints = this.intStack;
        int index = top - 1;
        float left = floats[top - 1];
        float right = floats[top];
        ints[index] = left > right ? 1 : left == right ? 0 : -1;
        return 0;
      }
    case 191:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        objects[index] = null;
        this.stackTop = top;
        objects[index] = objects[18];
        return 0;
      }
    case 192:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        objects[top] = objects[13];
        this.stackTop = top + 2;
        objects[index] = objects[top];
        int index2 = top + 1;
        this.stackTop = index2;
        Object value = objects[index2];
        objects[index2] = null;
        objects[17] = value;
        return 0;
      }
    case 193:
      {
        // Pushes the constant 1103.
        intStack[stackTop++] = 1103;
        return 0;
      }
    case 194:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] - ints[index];
        this.stackTop = top;
        ints[index] = 1;
        return 0;
      }
    case 195:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] + ints[index];
        this.stackTop = top;
        ints[index] = 1132;
        this.stackTop = top + 1;
        ints[top] = 0;
        return 0;
      }
    case 196:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 8;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] >> ints[top];
        int index = this.stackTop = top - 1;
        ints[top - 2] = ints[top - 2] - ints[index];
        return 0;
      }
    case 197:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[13] = value;
        int index2 = top - 2;
        this.stackTop = index2;
        Object other = objects[index2];
        objects[index2] = null;
        objects[20] = other;
        this.stackTop = top - 1;
        objects[index2] = objects[13];
        return 0;
      }
    case 198:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[15] = value;
        this.stackTop = top;
        objects[index] = objects[13];
        int[] ints = this.intStack;
        this.stackTop = top + 1;
        ints[top] = 10;
        return 0;
      }
    case 199:
      {
        int index = this.stackTop - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[21] = value;
        return 0;
      }
    case 200:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        objects[top] = objects[14];
        int index2 = this.stackTop = top + 2;
        objects[index] = objects[11];
        this.stackTop = top + 3;
        objects[index2] = objects[9];
        return 0;
      }
    case 201:
      {
        // Pushes 47 and then 0.
        int[] ints = this.intStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        ints[top] = 47;
        this.stackTop = top + 2;
        ints[index] = 0;
        return 0;
      }
    case 202:
      {
        // Pushes two int zeros.
        int[] ints = this.intStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        ints[top] = 0;
        this.stackTop = top + 2;
        ints[index] = 0;
        return 0;
      }
    case 203:
      {
        intStack[stackTop++] = 1170;
        return 0;
      }
    case 204:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] + ints[index];
        this.stackTop = top;
        ints[index] = 0;
        return 0;
      }
    case 205:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 63;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        this.stackTop = top + 1;
        ints[top] = ints[top - 1];
        return 0;
      }
    case 206:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 17;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        this.stackTop = top + 1;
        ints[top] = ints[top - 1];
        return 0;
      }
    case 207:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        ints[top] = 6;
        this.stackTop = top + 2;
        ints[index] = 0;
        int index2 = this.stackTop = top + 1;
        ints[top] /= ints[index2];
        return 0;
      }
    case 208:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] + ints[index];
        this.stackTop = top;
        ints[index] = ints[top - 2];
        return 0;
      }
    case 209:
      {
        intStack[stackTop++] = 41;
        return 0;
      }
    case 210:
      {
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
    case 211:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        objects[top] = objects[10];
        this.stackTop = top + 2;
        objects[index] = objects[11];
        return 0;
      }
    case 212:
      {
        intStack[stackTop++] = 33;
        return 0;
      }
    case 213:
      {
        intStack[stackTop++] = 86;
        return 0;
      }
    case 214:
      {
        intStack[stackTop++] = 71;
        return 0;
      }
    case 215:
      {
        intStack[stackTop++] = 60;
        return 0;
      }
    case 216:
      {
        intStack[stackTop++] = 2;
        return 0;
      }
    case 217:
      {
        intStack[stackTop++] = 5;
        return 0;
      }
    case 218:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 113;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        return 0;
      }
    case 219:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 49;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        return 0;
      }
    case 220:
      {
        intStack[stackTop++] = 31;
        return 0;
      }
    case 221:
      {
        intStack[stackTop++] = 44;
        return 0;
      }
    case 222:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 0;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] / ints[top];
        int index = this.stackTop = top - 1;
        this.objectStack[index] = null;
        return 0;
      }
    case 223:
      {
        intStack[stackTop++] = 65;
        return 0;
      }
    case 224:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 0;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] / ints[top];
        return 0;
      }
    case 225:
      {
        intStack[stackTop++] = 101;
        return 0;
      }
    case 226:
      {
        intStack[stackTop++] = 35;
        return 0;
      }
    case 227:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 103;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        this.stackTop = top + 1;
        ints[top] = ints[top - 1];
        return 0;
      }
    case 228:
      {
        intStack[stackTop++] = 37;
        return 0;
      }
    case 229:
      {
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
    case 230:
      {
        intStack[stackTop++] = 50;
        return 0;
      }
    case 231:
      {
        intStack[stackTop++] = 109;
        return 0;
      }
    case 232:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 97;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        return 0;
      }
    case 233:
      {
        intStack[stackTop++] = 84;
        return 0;
      }
    case 234:
      {
        intStack[stackTop++] = 79;
        return 0;
      }
    case 235:
      {
        intStack[stackTop++] = 46;
        return 0;
      }
    case 236:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        objects[top] = objects[top - 1];
        this.stackTop = top;
        Object value = objects[top];
        objects[top] = null;
        objects[12] = value;
        return 0;
      }
    case 237:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        objects[top] = objects[12];
        this.stackTop = top + 2;
        objects[index] = objects[top];
        return 0;
      }
    case 238:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        objects[top] = objects[9];
        this.stackTop = top + 2;
        objects[index] = objects[11];
        return 0;
      }
    case 239:
      {
        int index = this.stackTop - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        // Pops the top object into local 11.
        objects[11] = value;
        return 0;
      }
    case 240:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        objects[top] = objects[10];
        this.stackTop = top + 2;
        objects[index] = objects[9];
        return 0;
      }
    case 241:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        objects[top] = objects[top - 1];
        int[] ints = this.intStack;
        this.stackTop = top + 2;
        ints[index] = 1;
        return 0;
      }
    case 242:
      {
        // Duplicates the top object and pushes local 13 above it.
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        objects[top] = objects[top - 1];
        this.stackTop = top + 2;
        objects[index] = objects[13];
        return 0;
      }
    case 243:
      {
        intStack[stackTop++] = 1169;
        return 0;
      }
    case 244:
      {
        int top = this.stackTop;
        int index = this.stackTop = top - 1;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] >> ints[index];
        int index2 = top - 2;
        this.stackTop = index2;
        ints[top - 3] = ints[top - 3] - ints[index2];
        this.stackTop = top - 1;
        ints[index2] = 1;
        return 0;
      }
    case 245:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 119;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        this.stackTop = top + 1;
        ints[top] = ints[top - 1];
        return 0;
      }
    case 246:
      {
        intStack[stackTop++] = 59;
        return 0;
      }
    case 247:
      {
        intStack[stackTop++] = 90;
        return 0;
      }
    case 248:
      {
        intStack[stackTop++] = 88;
        return 0;
      }
    case 249:
      {
        // Pushes 41 and then 0.
        int[] ints = this.intStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        ints[top] = 41;
        this.stackTop = top + 2;
        ints[index] = 0;
        return 0;
      }
    case 250:
      {
        intStack[stackTop++] = 1216;
        return 0;
      }
    case 251:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[20] = value;
        this.stackTop = top;
        objects[index] = objects[13];
        return 0;
      }
    case 252:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        objects[top] = objects[15];
        this.stackTop = top + 2;
        objects[index] = objects[18];
        return 0;
      }
    case 253:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[19] = value;
        int index2 = top - 2;
        this.stackTop = index2;
        Object other = objects[index2];
        objects[index2] = null;
        objects[14] = other;
        this.stackTop = top - 1;
        objects[index2] = objects[19];
        return 0;
      }
    case 254:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        objects[top] = objects[14];
        Object value = objects[top];
        objects[top] = null;
        Object other = objects[top - 1];
        objects[top - 1] = null;
        objects[top] = other;
        objects[top - 1] = value;
        return 0;
      }
    case 255:
      {
        intStack[stackTop++] = 1257;
        return 0;
      }
    case 256:
      {
        intStack[stackTop++] = 20;
        return 0;
      }
    case 257:
      {
        intStack[stackTop++] = 1294;
        return 0;
      }
    case 258:
      {
        intStack[stackTop++] = 8;
        return 0;
      }
    case 259:
      {
        // Pushes 13 and then 0.
        int[] ints = this.intStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        ints[top] = 13;
        this.stackTop = top + 2;
        ints[index] = 0;
        return 0;
      }
    case 260:
      {
        intStack[stackTop++] = 1315;
        return 0;
      }
    case 261:
      {
        intStack[stackTop++] = 9519;
        return 0;
      }
    case 262:
      {
        long[] longs = this.longStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        longs[top] = 0L;
        this.stackTop = top;
        int[] ints = this.intStack;
        int index = top - 1;
        long left = longs[top - 1];
        long right = longs[top];
        ints[index] = left < right ? -1 : left == right ? 0 : 1;
        return 0;
      }
    case 263:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[13] = value;
        this.stackTop = top;
        objects[index] = objects[11];
        return 0;
      }
    case 264:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[11] = value;
        int[] ints = this.intStack;
        this.stackTop = top;
        ints[index] = 0;
        return 0;
      }
    case 265:
      {
        // Pops an int into int local 14; opcode 266 pushes it back, and opcode 273 pushes int
        // local 15.
        int index = --stackTop;
        int[] ints = this.intStack;
        ints[14] = ints[index];
        return 0;
      }
    case 266:
      {
        int[] ints = this.intStack;
        ints[stackTop++] = ints[14];
        return 0;
      }
    case 267:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        int[] ints = this.intStack;
        ints[15] = ints[index];
        this.stackTop = top;
        ints[index] = ints[14];
        this.stackTop = top + 1;
        ints[top] = 1;
        return 0;
      }
    case 268:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        int[] ints = this.intStack;
        ints[14] = ints[index];
        Object[] objects = this.objectStack;
        this.stackTop = top;
        objects[index] = objects[11];
        return 0;
      }
    case 269:
      {
        intStack[stackTop++] = 19;
        return 0;
      }
    case 270:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 22;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] >> ints[top];
        int index = this.stackTop = top - 1;
        ints[top - 2] = ints[top - 2] - ints[index];
        return 0;
      }
    case 271:
      {
        intStack[stackTop++] = 1328;
        return 0;
      }
    case 272:
      {
        intStack[stackTop++] = 20885;
        return 0;
      }
    case 273:
      {
        int[] ints = this.intStack;
        ints[stackTop++] = ints[15];
        return 0;
      }
    case 274:
      {
        intStack[stackTop++] = 6;
        return 0;
      }
    case 275:
      {
        intStack[stackTop++] = 1346;
        return 0;
      }
    case 276:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] + ints[index];
        this.stackTop = top;
        ints[index] = 1353;
        return 0;
      }
    case 277:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] + ints[index];
        this.stackTop = top;
        ints[index] = 1378;
        return 0;
      }
    case 278:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] + ints[index];
        long[] longs = this.longStack;
        this.stackTop = top;
        longs[index] = 0L;
        return 0;
      }
    case 279:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        objects[index] = null;
        this.stackTop = top;
        objects[index] = objects[12];
        return 0;
      }
    case 280:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] + ints[index];
        this.stackTop = top;
        ints[index] = 1389;
        this.stackTop = top + 1;
        ints[top] = 0;
        return 0;
      }
    case 281:
      {
        int top = this.stackTop;
        int index = this.stackTop = top - 1;
        int[] ints = this.intStack;
        float[] floats = this.floatStack;
        float left = floats[top - 2];
        float right = floats[index];
        ints[top - 2] = left > right ? 1 : left == right ? 0 : -1;
        return 0;
      }
    case 282:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        objects[top] = objects[18];
        int[] ints = this.intStack;
        Object value = objects[top];
        objects[top] = null;
        ints[top] = ((byte[]) value).length;
        return 0;
      }
    case 283:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        objects[index] = null;
        this.stackTop = top;
        objects[index] = objects[9];
        return 0;
      }
    case 284:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        objects[top] = objects[18];
        this.stackTop = top + 2;
        objects[index] = objects[17];
        return 0;
      }
    case 285:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        ints[top] = 36;
        this.stackTop = top + 2;
        ints[index] = 0;
        return 0;
      }
    case 286:
      {
        intStack[stackTop++] = 1411;
        return 0;
      }
    case 287:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] + ints[index];
        this.stackTop = top;
        ints[index] = 1;
        long[] longs = this.longStack;
        this.stackTop = top + 1;
        longs[top] = 0L;
        return 0;
      }
    case 288:
      {
        intStack[stackTop++] = 39;
        return 0;
      }
    case 289:
      {
        int top = this.stackTop;
        int index = this.stackTop = top - 1;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] >> ints[index];
        int index2 = this.stackTop = top - 2;
        ints[top - 3] = ints[top - 3] - ints[index2];
        return 0;
      }
    case 290:
      {
        intStack[stackTop++] = 1447;
        return 0;
      }
    case 291:
      {
        intStack[stackTop++] = 30863;
        return 0;
      }
    case 292:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        objects[index] = null;
        this.stackTop = top;
        objects[index] = objects[13];
        return 0;
      }
    case 293:
      {
        intStack[stackTop++] = 54;
        return 0;
      }
    case 294:
      {
        intStack[stackTop++] = 1486;
        return 0;
      }
    case 295:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] - ints[index];
        this.stackTop = top;
        ints[index] = 18272;
        return 0;
      }
    case 296:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[11] = value;
        int index2 = top - 2;
        this.stackTop = index2;
        Object other = objects[index2];
        objects[index2] = null;
        objects[20] = other;
        this.stackTop = top - 1;
        objects[index2] = objects[11];
        return 0;
      }
    case 297:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        objects[top] = objects[11];
        int[] ints = this.intStack;
        this.stackTop = top + 2;
        ints[index] = 10;
        return 0;
      }
    case 298:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[19] = value;
        this.stackTop = top;
        objects[index] = objects[16];
        this.stackTop = top + 1;
        objects[top] = objects[19];
        return 0;
      }
    case 299:
      {
        int top = this.stackTop;
        int index = top - 1;
        this.stackTop = index;
        Object[] objects = this.objectStack;
        Object value = objects[index];
        objects[index] = null;
        objects[10] = value;
        int index2 = top - 2;
        this.stackTop = index2;
        Object other = objects[index2];
        objects[index2] = null;
        objects[14] = other;
        return 0;
      }
    case 300:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 47;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        this.stackTop = top + 1;
        ints[top] = ints[top - 1];
        return 0;
      }
    case 301:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 45;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        return 0;
      }
    case 302:
      {
        Object[] objects = this.objectStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        objects[top] = objects[9];
        this.stackTop = top + 2;
        objects[index] = objects[10];
        return 0;
      }
    case 303:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 9;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        return 0;
      }
    case 304:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        ints[top] = 28;
        this.stackTop = top + 2;
        ints[index] = 0;
        int index2 = this.stackTop = top + 1;
        ints[top] /= ints[index2];
        return 0;
      }
    case 305:
      {
        intStack[stackTop++] = 83;
        return 0;
      }
    case 306:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 97;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        this.stackTop = top + 1;
        ints[top] = ints[top - 1];
        return 0;
      }
    case 307:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 117;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        return 0;
      }
    case 308:
      {
        intStack[stackTop++] = 3;
        return 0;
      }
    case 309:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 99;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        this.stackTop = top + 1;
        ints[top] = ints[top - 1];
        return 0;
      }
    case 310:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 47;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        return 0;
      }
    case 311:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 2;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] % ints[top];
        int index = this.stackTop = top - 1;
        this.objectStack[index] = null;
        return 0;
      }
    case 312:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 23;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        this.stackTop = top + 1;
        ints[top] = ints[top - 1];
        return 0;
      }
    case 313:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        Object[] objects = this.objectStack;
        Object value = objects[top - 1];
        objects[top - 1] = null;
        ints[top - 1] = ((int[]) value).length;
        objects[this.stackTop = top - 1] = null;
        return 0;
      }
    case 314:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 19;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        return 0;
      }
    case 315:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        int index = this.stackTop = top + 1;
        ints[top] = 69;
        this.stackTop = top + 2;
        ints[index] = 0;
        return 0;
      }
    case 316:
      {
        int top = this.stackTop;
        int index = this.stackTop = top - 1;
        int[] ints = this.intStack;
        ints[top - 2] = ints[top - 2] / ints[index];
        int index2 = this.stackTop = top - 2;
        this.objectStack[index2] = null;
        return 0;
      }
    case 317:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 77;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        return 0;
      }
    case 318:
      {
        intStack[stackTop++] = 18;
        return 0;
      }
    case 319:
      {
        intStack[stackTop++] = 87;
        return 0;
      }
    case 320:
      {
        intStack[stackTop++] = 117;
        return 0;
      }
    case 321:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 93;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        this.stackTop = top + 1;
        ints[top] = ints[top - 1];
        return 0;
      }
    case 322:
      {
        int[] ints = this.intStack;
        int top = this.stackTop;
        this.stackTop = top + 1;
        ints[top] = 41;
        this.stackTop = top;
        ints[top - 1] = ints[top - 1] + ints[top];
        return 0;
      }
    // Any opcode outside 1 to 322 leaves all state untouched and is handed back to the caller.
    default: return opcode;
    }
    // Reached only by opcodes 46 and 47, which leave the switch with break instead of returning
    // inside their case.
    return 0;
  }

  /**
   * Seeds object locals 9 to 12 in argument order and starts with an empty stack. pc is -1, so a
   * read opcode used before opcode 1 throws ArrayIndexOutOfBoundsException.
   */
  public StackInterpreter(Object first, Object second, Object third, Object fourth) {
    objectStack[9] = first;
    objectStack[10] = second;
    objectStack[11] = third;
    objectStack[12] = fourth;
    stackTop = 0;
    pc = -1;
  }

  /**
   * Same as the four-argument form, but local 12 stays null until a store opcode fills it.
   */
  public StackInterpreter(Object first, Object second, Object third) {
    objectStack[9] = first;
    objectStack[10] = second;
    objectStack[11] = third;
    stackTop = 0;
    pc = -1;
  }

  /**
   * Seeds only locals 9 and 10; locals 11 and 12 start as null.
   */
  public StackInterpreter(Object first, Object second) {
    objectStack[9] = first;
    objectStack[10] = second;
    stackTop = 0;
    pc = -1;
  }

  /**
   * Seeds only local 9, the slot that opcode 4 pushes, and leaves every other local null.
   */
  public StackInterpreter(Object first) {
    objectStack[9] = first;
    stackTop = 0;
    pc = -1;
  }
}
