/*
 * Executes one instruction per call to execute, so a caller drives it by feeding opcodes in
 * sequence and reading the public fields afterwards. The int and object arrays share one stack
 * pointer, so an instruction can take an array from the object array and its index from the int
 * array at the next slot. Slots 6 and above are never reached through the pointer; they are read
 * and written directly as registers (int 6–12, object 6–8). A constructor seeds register 6. Opcode
 * 3 sets an argument cursor for opcodes 4 and 36, and test opcodes leave 0 or 1 in cmpResult.
 */
package io.weldaria.softpos.kernelsdk.utils;

/**
 * Small stack machine: each call to {@link #execute(int)} performs one instruction
 * on the typed stacks and registers below.
 */
public class InternalReaderonDeclinedOutcome1 {
  /**
   * Set by opcodes 4 and 30 to an object lifted off the stack; the stack slot is nulled at the
   * same time, so only this field keeps the reference.
   */
  public Object result;
  public long longResult;
  public double doubleResult;
  public float floatResult;
  /**
   * Tests (13, 39, 42, 45, 126) store 0 when their condition holds and 1 when it fails, so a
   * caller branches on 0; opcodes 36, 43 and 131 copy a raw int here instead.
   */
  public int cmpResult;
  /**
   * Pushed by opcode 2 and placed in slot 0 by the reset opcode 75.
   */
  public Object input;
  /**
   * Number of slots that opcode 3 drops from the stack to mark the start of the arguments; opcode
   * 33 pushes it as an int.
   */
  public int argCount;
  public long longInput;
  public float floatInput;
  public double doubleInput;
  /**
   * Indices 6–12 double as int registers, so operand depth must stay below 6 or a push overwrites
   * a register; a push past index 12 throws ArrayIndexOutOfBoundsException.
   */
  private final int[] intStack = new int[13];
  private final long[] longStack = new long[13];
  private final float[] floatStack = new float[13];
  private final double[] doubleStack = new double[13];
  /**
   * Indices 6, 7 and 8 are object registers; popped slots are set to null so the arrays stop
   * holding references.
   */
  private final Object[] objectStack = new Object[13];
  /**
   * Index of the next free slot, shared by every typed array; pushes write at sp then increment,
   * pops decrement then read.
   */
  private int sp;
  /**
   * Argument cursor; it is -1 until opcode 3 runs, so running opcode 4 or 36 first indexes -1 and
   * throws ArrayIndexOutOfBoundsException.
   */
  private int readPos;

  /** Runs one instruction; returns 0 when the opcode is handled, otherwise the opcode itself. */
  public int execute(int opcode) {
    switch (opcode) {
      // Pushes object register 6 onto the stack.
      case 1:
        objectStack[sp++] = objectStack[6];
        return 0;
      case 2:
        objectStack[sp++] = input;
        return 0;
      // Drops argCount slots and points readPos at the lowest of them; for example sp 4 and
      // argCount 2 give sp 2 and readPos 2.
      case 3:
        readPos = sp -= argCount;
        return 0;
      // Takes the object at the cursor and advances the cursor; sp is left alone because opcode 3
      // already lowered it.
      case 4:
        {
          int pos = readPos;
          readPos = pos + 1;
          Object value = objectStack[pos];
          objectStack[pos] = null;
          result = value;
          return 0;
        }
      // Pushes 2 and then the length of the byte[] in object register 6; with a 3-byte array the
      // stack ends [2, 3], ready for opcode 6.
      case 5:
        {
          int top = sp;
          int idx = sp = top + 1;
          intStack[top] = 2;
          sp = top + 2;
          objectStack[idx] = objectStack[6];
          Object value = objectStack[top + 1];
          objectStack[top + 1] = null;
          intStack[top + 1] = ((byte[]) value).length;
          return 0;
        }
      // Multiplies the top two ints and allocates a char[] of that size into object register 7,
      // popping both; after opcode 5 with a 3-byte array this gives char[6].
      case 6:
        {
          int top = sp;
          int idx = sp = top - 1;
          intStack[top - 2] = intStack[top - 2] * intStack[idx];
          objectStack[top - 2] = new char[intStack[top - 2]];
          int idx2 = top - 2;
          sp = idx2;
          Object value = objectStack[idx2];
          objectStack[idx2] = null;
          objectStack[7] = value;
          return 0;
        }
      case 7:
        intStack[sp++] = 0;
        return 0;
      case 8:
        {
          int idx = --sp;
          intStack[8] = intStack[idx];
          return 0;
        }
      // Pops an int into register 9, then reuses the same slot to push object register 6.
      case 9:
        {
          int top = sp;
          int idx = top - 1;
          sp = idx;
          intStack[9] = intStack[idx];
          sp = top;
          objectStack[idx] = objectStack[6];
          return 0;
        }
      // Replaces the byte[] on top with its length, keeping the slot count unchanged.
      case 10:
        {
          int top = sp;
          Object value = objectStack[top - 1];
          objectStack[top - 1] = null;
          intStack[top - 1] = ((byte[]) value).length;
          return 0;
        }
      case 11:
        {
          int idx = --sp;
          intStack[10] = intStack[idx];
          return 0;
        }
      case 12:
        {
          int top = sp;
          int idx = sp = top + 1;
          intStack[top] = intStack[9];
          sp = top + 2;
          intStack[idx] = intStack[10];
          return 0;
        }
      case 13:
        {
          int top = sp;
          int idx = sp = top - 2;
          cmpResult = intStack[idx] >= intStack[top - 1] ? 0 : 1;
          return 0;
        }
      case 14:
        intStack[sp++] = intStack[9];
        return 0;
      // Pops an index and replaces the byte[] below it with the element; the byte is
      // sign-extended, so 0xFD yields -3.
      case 15:
        {
          int top = sp;
          int idx = sp = top - 1;
          Object value = objectStack[top - 2];
          objectStack[top - 2] = null;
          intStack[top - 2] = ((byte[]) value)[intStack[idx]];
          return 0;
        }
      // Pops the top int into register 11 and pushes register 8 into the vacated slot.
      case 16:
        {
          int top = sp;
          int idx = top - 1;
          sp = idx;
          intStack[11] = intStack[idx];
          sp = top;
          intStack[idx] = intStack[8];
          return 0;
        }
      // Increments register 8, moves the top int into register 12, and puts 255 in its place.
      case 17:
        {
          intStack[8]++;
          int top = sp;
          int idx = top - 1;
          sp = idx;
          intStack[12] = intStack[idx];
          sp = top;
          intStack[idx] = 255;
          return 0;
        }
      // Net effect: register 11 = popped value & register 11; with 255 popped and register 11 at
      // -3 this stores 253.
      case 18:
        {
          int top = sp;
          sp = top + 1;
          intStack[top] = intStack[11];
          sp = top;
          intStack[top - 1] = intStack[top - 1] & intStack[top];
          intStack[11] = intStack[sp = top - 1];
          return 0;
        }
      case 19:
        objectStack[sp++] = objectStack[7];
        return 0;
      case 20:
        intStack[sp++] = 2;
        return 0;
      case 21:
        {
          int top = sp;
          sp = top + 1;
          intStack[top] = intStack[12];
          sp = top;
          intStack[top - 1] = intStack[top - 1] * intStack[top];
          return 0;
        }
      // Pushes register 11 / 16 as one value; for register 11 = 253 it pushes 15.
      case 22:
        {
          int top = sp;
          int idx = sp = top + 1;
          intStack[top] = intStack[11];
          sp = top + 2;
          intStack[idx] = 16;
          int idx2 = sp = top + 1;
          intStack[top] /= intStack[idx2];
          return 0;
        }
      // Expects [target char[], target index, source char[], source index] on top; it copies
      // source[index] into target[index] and then pushes object register 7, so sp ends one slot
      // above the target index.
      case 23:
        {
          int top = sp;
          int idx = sp = top - 1;
          Object value = objectStack[top - 2];
          objectStack[top - 2] = null;
          intStack[top - 2] = ((char[]) value)[intStack[idx]];
          int idx2 = top - 4;
          sp = idx2;
          Object target = objectStack[idx2];
          objectStack[idx2] = null;
          ((char[]) target)[intStack[top - 3]] = (char) intStack[top - 2];
          sp = top - 3;
          objectStack[idx2] = objectStack[7];
          return 0;
        }
      // Pushes 2 * register 12 as a single value.
      case 24:
        {
          int top = sp;
          int idx = sp = top + 1;
          intStack[top] = 2;
          sp = top + 2;
          intStack[idx] = intStack[12];
          int idx2 = sp = top + 1;
          intStack[top] *= intStack[idx2];
          return 0;
        }
      case 25:
        intStack[sp++] = 1;
        return 0;
      case 26:
        {
          int top = sp;
          int idx = sp = top - 1;
          intStack[top - 2] = intStack[top - 2] + intStack[idx];
          return 0;
        }
      // Pushes register 11 % 16; for 253 it pushes 13.
      case 27:
        {
          int top = sp;
          int idx = sp = top + 1;
          intStack[top] = intStack[11];
          sp = top + 2;
          intStack[idx] = 16;
          int idx2 = sp = top + 1;
          intStack[top] %= intStack[idx2];
          return 0;
        }
      // Same copy as opcode 23 but without pushing register 7 afterwards, so all four operands are
      // consumed.
      case 28:
        {
          int top = sp;
          int idx = sp = top - 1;
          Object value = objectStack[top - 2];
          objectStack[top - 2] = null;
          intStack[top - 2] = ((char[]) value)[intStack[idx]];
          int idx2 = top - 4;
          sp = idx2;
          Object target = objectStack[idx2];
          objectStack[idx2] = null;
          ((char[]) target)[intStack[top - 3]] = (char) intStack[top - 2];
          return 0;
        }
      case 29:
        intStack[9]++;
        return 0;
      // Reads the top object into result and nulls the slot without lowering sp.
      case 30:
        {
          int top = sp;
          Object value = objectStack[top - 1];
          objectStack[top - 1] = null;
          result = value;
          return 0;
        }
      case 31:
        {
          int top = sp;
          int idx = sp = top + 1;
          intStack[top] = 2;
          sp = top + 2;
          intStack[idx] = 2;
          return 0;
        }
      case 32:
        {
          int top = sp;
          int idx = sp = top - 1;
          intStack[top - 2] = intStack[top - 2] % intStack[idx];
          int idx2 = sp = top - 2;
          objectStack[idx2] = null;
          return 0;
        }
      case 33:
        intStack[sp++] = argCount;
        return 0;
      case 34:
        {
          int top = sp;
          sp = top + 1;
          intStack[top] = 61;
          sp = top;
          intStack[top - 1] = intStack[top - 1] + intStack[top];
          sp = top + 1;
          intStack[top] = intStack[top - 1];
          return 0;
        }
      case 35:
        intStack[sp++] = 128;
        return 0;
      // Reads the int at the cursor into cmpResult and advances the cursor, so repeated use walks
      // the arguments left to right.
      case 36:
        cmpResult = intStack[readPos++];
        return 0;
      case 37:
        {
          int top = sp;
          int idx = sp = top - 1;
          intStack[top - 2] = intStack[top - 2] % intStack[idx];
          return 0;
        }
      case 38:
        {
          int top = sp;
          sp = top + 1;
          intStack[top] = 2;
          sp = top;
          intStack[top - 1] = intStack[top - 1] % intStack[top];
          return 0;
        }
      case 39:
        {
          int idx = --sp;
          cmpResult = intStack[idx] != 0 ? 0 : 1;
          return 0;
        }
      case 40:
        {
          int top = sp;
          sp = top + 1;
          intStack[top] = 51;
          sp = top;
          intStack[top - 1] = intStack[top - 1] + intStack[top];
          return 0;
        }
      case 41:
        {
          int top = sp;
          int idx = sp = top + 1;
          intStack[top] = intStack[top - 1];
          sp = top + 2;
          intStack[idx] = 128;
          return 0;
        }
      case 42:
        {
          int idx = --sp;
          cmpResult = intStack[idx] == 0 ? 0 : 1;
          return 0;
        }
      case 43:
        cmpResult = intStack[--sp];
        return 0;
      // Pushes object register 6 twice; the second push copies the slot just written, so both
      // refer to the same object.
      case 44:
        {
          int top = sp;
          int idx = sp = top + 1;
          objectStack[top] = objectStack[6];
          sp = top + 2;
          objectStack[idx] = objectStack[top];
          return 0;
        }
      // Pops an object and stores 0 in cmpResult when it is non-null, 1 when null.
      case 45:
        {
          int idx = sp - 1;
          sp = idx;
          Object value = objectStack[idx];
          objectStack[idx] = null;
          cmpResult = value != null ? 0 : 1;
          return 0;
        }
      case 46:
        {
          int idx = --sp;
          objectStack[idx] = null;
          return 0;
        }
      case 47:
        {
          int top = sp;
          sp = top + 1;
          objectStack[top] = objectStack[top - 1];
          return 0;
        }
      case 48:
        {
          int idx = sp - 1;
          sp = idx;
          Object value = objectStack[idx];
          objectStack[idx] = null;
          objectStack[6] = value;
          return 0;
        }
      case 49:
        {
          int top = sp;
          sp = top + 1;
          intStack[top] = intStack[top - 1];
          return 0;
        }
      // Pops the top int into register 7 and pushes 2 in its place.
      case 50:
        {
          int top = sp;
          int idx = top - 1;
          sp = idx;
          intStack[7] = intStack[idx];
          sp = top;
          intStack[idx] = 2;
          return 0;
        }
      case 51:
        {
          int top = sp;
          int idx = sp = top - 1;
          intStack[top - 2] = intStack[top - 2] / intStack[idx];
          return 0;
        }
      // Allocates a byte[] of the popped length into object register 8, then pushes 0 in the same
      // slot, often as a starting index; a negative length throws NegativeArraySizeException.
      case 52:
        {
          int top = sp;
          objectStack[top - 1] = new byte[intStack[top - 1]];
          int idx = top - 1;
          sp = idx;
          Object value = objectStack[idx];
          objectStack[idx] = null;
          objectStack[8] = value;
          sp = top;
          intStack[idx] = 0;
          return 0;
        }
      case 53:
        {
          int idx = --sp;
          intStack[9] = intStack[idx];
          return 0;
        }
      case 54:
        intStack[sp++] = intStack[7];
        return 0;
      // Pushes object register 8, register 9 and 2, the array-index-value shape expected by store
      // opcodes such as 83.
      case 55:
        {
          int top = sp;
          int idx = sp = top + 1;
          objectStack[top] = objectStack[8];
          int idx2 = sp = top + 2;
          intStack[idx] = intStack[9];
          sp = top + 3;
          intStack[idx2] = 2;
          return 0;
        }
      case 56:
        intStack[sp++] = 16;
        return 0;
      // Shifts left by 4 and truncates to a signed byte; 15 becomes 240 and then -16.
      case 57:
        {
          int top = sp;
          sp = top + 1;
          intStack[top] = 4;
          sp = top;
          intStack[top - 1] = intStack[top - 1] << intStack[top];
          intStack[top - 1] = (byte) intStack[top - 1];
          return 0;
        }
      case 58:
        {
          int top = sp;
          int idx = sp = top + 1;
          objectStack[top] = objectStack[6];
          sp = top + 2;
          intStack[idx] = intStack[9];
          return 0;
        }
      case 59:
        {
          int top = sp;
          sp = top + 1;
          intStack[top] = 1;
          sp = top;
          intStack[top - 1] = intStack[top - 1] + intStack[top];
          return 0;
        }
      // Truncates to a signed byte; 200 becomes -56.
      case 60:
        {
          int top = sp;
          intStack[top - 1] = (byte) intStack[top - 1];
          return 0;
        }
      // Expects [byte[], index, a, b]; it stores (byte)(a + b) at the index and drops all four
      // slots.
      case 61:
        {
          int top = sp;
          int idx = sp = top - 1;
          intStack[top - 2] = intStack[top - 2] + intStack[idx];
          intStack[top - 2] = (byte) intStack[top - 2];
          int idx2 = top - 4;
          sp = idx2;
          Object target = objectStack[idx2];
          objectStack[idx2] = null;
          ((byte[]) target)[intStack[top - 3]] = (byte) intStack[top - 2];
          return 0;
        }
      case 62:
        intStack[9] += 2;
        return 0;
      case 63:
        objectStack[sp++] = objectStack[8];
        return 0;
      // Pushes 2 and 2 and folds them with %, so the net effect is one pushed 0.
      case 64:
        {
          int top = sp;
          int idx = sp = top + 1;
          intStack[top] = 2;
          sp = top + 2;
          intStack[idx] = 2;
          int idx2 = sp = top + 1;
          intStack[top] %= intStack[idx2];
          return 0;
        }
      case 65:
        break;
      case 66:
        intStack[sp++] = 99;
        break;
      // Replaces the top two ints with two copies of their sum; [3, 4] becomes [7, 7].
      case 67:
        {
          int top = sp;
          int idx = top - 1;
          sp = idx;
          intStack[top - 2] = intStack[top - 2] + intStack[idx];
          sp = top;
          intStack[idx] = intStack[top - 2];
          return 0;
        }
      case 68:
        {
          int top = sp;
          sp = top + 1;
          intStack[top] = 2;
          sp = top;
          intStack[top - 1] = intStack[top - 1] << intStack[top];
          return 0;
        }
      case 69:
        intStack[sp++] = 65;
        return 0;
      case 70:
        {
          int top = sp;
          int idx = sp = top + 1;
          intStack[top] = 65;
          sp = top + 2;
          intStack[idx] = 0;
          int idx2 = sp = top + 1;
          intStack[top] /= intStack[idx2];
          return 0;
        }
      case 71:
        intStack[sp++] = 2;
        return 0;
      case 72:
        intStack[sp++] = 75;
        return 0;
      case 73:
        intStack[sp++] = 44;
        return 0;
      case 74:
        intStack[sp++] = 24;
        return 0;
      // Nulls every object slot from sp - 1 down to 0, then starts a fresh stack holding only
      // input at slot 0; registers at 6 and above are not cleared.
      case 75:
        {
          for (int idx = sp - 1; idx >= 0; idx--) {
            objectStack[idx] = null;
          }
          sp = 1;
          objectStack[0] = input;
          return 0;
        }
      case 76:
        {
          int idx = --sp;
          intStack[7] = intStack[idx];
          return 0;
        }
      // Replaces the top int with a byte[] of that length in the same slot, leaving sp unchanged.
      case 77:
        {
          int top = sp;
          objectStack[top - 1] = new byte[intStack[top - 1]];
          return 0;
        }
      // Pops an object into register 8 and pushes int 0 in the vacated slot.
      case 78:
        {
          int top = sp;
          int idx = top - 1;
          sp = idx;
          Object value = objectStack[idx];
          objectStack[idx] = null;
          objectStack[8] = value;
          sp = top;
          intStack[idx] = 0;
          return 0;
        }
      case 79:
        {
          int top = sp;
          int idx = sp = top + 1;
          intStack[top] = intStack[9];
          sp = top + 2;
          intStack[idx] = intStack[7];
          return 0;
        }
      case 80:
        {
          int top = sp;
          sp = top + 1;
          intStack[top] = 4;
          sp = top;
          intStack[top - 1] = intStack[top - 1] << intStack[top];
          return 0;
        }
      case 81:
        {
          int top = sp;
          int idx = sp = top + 1;
          objectStack[top] = objectStack[6];
          int idx2 = sp = top + 2;
          intStack[idx] = intStack[9];
          sp = top + 3;
          intStack[idx2] = 1;
          return 0;
        }
      // ORs the top two ints and truncates to a byte; -16 | 13 is -3.
      case 82:
        {
          int top = sp;
          int idx = sp = top - 1;
          int left = intStack[top - 2];
          intStack[top - 2] = intStack[idx] | left;
          intStack[top - 2] = (byte) intStack[top - 2];
          return 0;
        }
      // Expects [byte[], index, value]; it stores the value truncated to a byte and drops all
      // three.
      case 83:
        {
          int top = sp;
          int idx = top - 3;
          sp = idx;
          Object value = objectStack[idx];
          objectStack[idx] = null;
          byte[] bytes = (byte[]) value;
          bytes[intStack[top - 2]] = (byte) intStack[top - 1];
          return 0;
        }
      case 84:
        {
          int top = sp;
          sp = top + 1;
          intStack[top] = 53;
          sp = top;
          intStack[top - 1] = intStack[top - 1] + intStack[top];
          sp = top + 1;
          intStack[top] = intStack[top - 1];
          return 0;
        }
      case 85:
        {
          int top = sp;
          sp = top + 1;
          intStack[top] = 11;
          sp = top;
          intStack[top - 1] = intStack[top - 1] + intStack[top];
          sp = top + 1;
          intStack[top] = intStack[top - 1];
          return 0;
        }
      case 86:
        {
          int top = sp;
          sp = top + 1;
          intStack[top] = 47;
          sp = top;
          intStack[top - 1] = intStack[top - 1] + intStack[top];
          return 0;
        }
      // Duplicates the top int and replaces the copy with copy % 128, so [300] becomes [300, 44].
      case 87:
        {
          int top = sp;
          int idx = sp = top + 1;
          intStack[top] = intStack[top - 1];
          sp = top + 2;
          intStack[idx] = 128;
          int idx2 = sp = top + 1;
          intStack[top] %= intStack[idx2];
          return 0;
        }
      // Multiplies the top int by the length of the byte[] in object register 6; the temporary
      // object slot is nulled again before sp drops back.
      case 88:
        {
          int top = sp;
          sp = top + 1;
          objectStack[top] = objectStack[6];
          Object value = objectStack[top];
          objectStack[top] = null;
          intStack[top] = ((byte[]) value).length;
          sp = top;
          intStack[top - 1] = intStack[top - 1] * intStack[top];
          return 0;
        }
      // Replaces the top int with a char[] of that length, leaving sp unchanged.
      case 89:
        {
          int top = sp;
          objectStack[top - 1] = new char[intStack[top - 1]];
          return 0;
        }
      case 90:
        {
          int idx = sp - 1;
          sp = idx;
          Object value = objectStack[idx];
          objectStack[idx] = null;
          objectStack[7] = value;
          return 0;
        }
      case 91:
        {
          int top = sp;
          int idx = top - 1;
          sp = idx;
          intStack[9] = intStack[idx];
          sp = top;
          intStack[idx] = 0;
          return 0;
        }
      // Replaces the byte[] on top with its length and pops that length into register 8.
      case 92:
        {
          int top = sp;
          Object value = objectStack[top - 1];
          objectStack[top - 1] = null;
          intStack[top - 1] = ((byte[]) value).length;
          intStack[8] = intStack[sp = top - 1];
          return 0;
        }
      case 93:
        {
          int top = sp;
          int idx = sp = top + 1;
          intStack[top] = intStack[10];
          sp = top + 2;
          intStack[idx] = intStack[8];
          return 0;
        }
      // Pushes object register 6 [register 10], sign-extended, as one int; the array reference is
      // not left on the stack.
      case 94:
        {
          int top = sp;
          int idx = sp = top + 1;
          objectStack[top] = objectStack[6];
          sp = top + 2;
          intStack[idx] = intStack[10];
          int idx2 = sp = top + 1;
          Object value = objectStack[top];
          objectStack[top] = null;
          intStack[top] = ((byte[]) value)[intStack[idx2]];
          return 0;
        }
      case 95:
        {
          int top = sp;
          int idx = top - 1;
          sp = idx;
          intStack[11] = intStack[idx];
          sp = top;
          intStack[idx] = intStack[9];
          return 0;
        }
      // Increments register 9, pops the top int into register 12, and puts 255 in its place.
      case 96:
        {
          intStack[9]++;
          int top = sp;
          int idx = top - 1;
          sp = idx;
          intStack[12] = intStack[idx];
          sp = top;
          intStack[idx] = 255;
          return 0;
        }
      case 97:
        intStack[sp++] = intStack[11];
        return 0;
      // Pops two ints and stores their AND in register 11, removing both slots.
      case 98:
        {
          int top = sp;
          int idx = sp = top - 1;
          int left = intStack[top - 2];
          intStack[top - 2] = intStack[idx] & left;
          intStack[11] = intStack[sp = top - 2];
          return 0;
        }
      case 99:
        {
          int top = sp;
          int idx = sp = top + 1;
          objectStack[top] = objectStack[7];
          sp = top + 2;
          intStack[idx] = 2;
          return 0;
        }
      case 100:
        intStack[sp++] = intStack[12];
        return 0;
      case 101:
        {
          int top = sp;
          int idx = sp = top - 1;
          intStack[top - 2] = intStack[top - 2] * intStack[idx];
          return 0;
        }
      // Expects [char[], n]; it replaces both with the char at n / 16, so n = 253 reads element
      // 15.
      case 102:
        {
          int top = sp;
          sp = top + 1;
          intStack[top] = 16;
          sp = top;
          intStack[top - 1] = intStack[top - 1] / intStack[top];
          int idx = sp = top - 1;
          Object value = objectStack[top - 2];
          objectStack[top - 2] = null;
          intStack[top - 2] = ((char[]) value)[intStack[idx]];
          return 0;
        }
      // Expects [char[], index, value]; it stores the value as a char, then leaves object register
      // 7 in the array slot so the next store can reuse it.
      case 103:
        {
          int top = sp;
          int idx = top - 3;
          sp = idx;
          Object value = objectStack[idx];
          objectStack[idx] = null;
          char[] chars = (char[]) value;
          chars[intStack[top - 2]] = (char) intStack[top - 1];
          sp = top - 2;
          objectStack[idx] = objectStack[7];
          return 0;
        }
      case 104:
        {
          int top = sp;
          int idx = sp = top + 1;
          intStack[top] = intStack[11];
          sp = top + 2;
          intStack[idx] = 16;
          return 0;
        }
      // Expects [char[], n, m]; it replaces all three with the char at n % m, so 253 and 16 read
      // element 13.
      case 105:
        {
          int top = sp;
          int idx = sp = top - 1;
          intStack[top - 2] = intStack[top - 2] % intStack[idx];
          int idx2 = sp = top - 2;
          Object value = objectStack[top - 3];
          objectStack[top - 3] = null;
          intStack[top - 3] = ((char[]) value)[intStack[idx2]];
          return 0;
        }
      // Same store as opcode 103 but drops all three slots without pushing register 7.
      case 106:
        {
          int top = sp;
          int idx = top - 3;
          sp = idx;
          Object value = objectStack[idx];
          objectStack[idx] = null;
          char[] chars = (char[]) value;
          chars[intStack[top - 2]] = (char) intStack[top - 1];
          return 0;
        }
      case 107:
        intStack[10]++;
        return 0;
      // Pops the top int into register 8 and pushes object register 7 in the same slot.
      case 108:
        {
          int top = sp;
          int idx = top - 1;
          sp = idx;
          intStack[8] = intStack[idx];
          sp = top;
          objectStack[idx] = objectStack[7];
          return 0;
        }
      // Replaces the char[] on top with its length and pops that length into register 9.
      case 109:
        {
          int top = sp;
          Object value = objectStack[top - 1];
          objectStack[top - 1] = null;
          intStack[top - 1] = ((char[]) value).length;
          intStack[9] = intStack[sp = top - 1];
          return 0;
        }
      case 110:
        {
          int top = sp;
          int idx = sp = top + 1;
          intStack[top] = intStack[8];
          sp = top + 2;
          intStack[idx] = intStack[9];
          return 0;
        }
      case 111:
        {
          int top = sp;
          int idx = sp = top + 1;
          objectStack[top] = objectStack[7];
          sp = top + 2;
          intStack[idx] = intStack[8];
          return 0;
        }
      case 112:
        {
          int top = sp;
          int idx = sp = top - 1;
          Object value = objectStack[top - 2];
          objectStack[top - 2] = null;
          intStack[top - 2] = ((char[]) value)[intStack[idx]];
          return 0;
        }
      case 113:
        {
          int top = sp;
          int idx = sp = top + 1;
          objectStack[top] = objectStack[6];
          sp = top + 2;
          intStack[idx] = intStack[10];
          return 0;
        }
      case 114:
        intStack[8]++;
        return 0;
      case 115:
        {
          int top = sp;
          sp = top + 1;
          intStack[top] = 125;
          sp = top;
          intStack[top - 1] = intStack[top - 1] + intStack[top];
          return 0;
        }
      case 116:
        intStack[sp++] = 3;
        return 0;
      case 117:
        intStack[sp++] = 4;
        return 0;
      case 118:
        {
          int top = sp;
          int idx = sp = top - 1;
          intStack[top - 2] = intStack[top - 2] >>> intStack[idx];
          int idx2 = sp = top - 2;
          objectStack[idx2] = null;
          return 0;
        }
      case 119:
        {
          int top = sp;
          sp = top + 1;
          intStack[top] = 13;
          sp = top;
          intStack[top - 1] = intStack[top - 1] + intStack[top];
          sp = top + 1;
          intStack[top] = intStack[top - 1];
          return 0;
        }
      case 120:
        {
          int top = sp;
          sp = top + 1;
          intStack[top] = 128;
          sp = top;
          intStack[top - 1] = intStack[top - 1] % intStack[top];
          return 0;
        }
      case 121:
        {
          int top = sp;
          sp = top + 1;
          intStack[top] = 113;
          sp = top;
          intStack[top - 1] = intStack[top - 1] + intStack[top];
          return 0;
        }
      case 122:
        intStack[sp++] = 109;
        return 0;
      case 123:
        intStack[sp++] = 5;
        return 0;
      case 124:
        intStack[sp++] = 27;
        return 0;
      case 125:
        intStack[sp++] = 97;
        return 0;
      case 126:
        {
          // Pops two ints and stores 0 in cmpResult when the lower one is greater, 1 otherwise;
          // opcode 13 is the same test with >=.
          int top = sp;
          int idx = sp = top - 2;
          cmpResult = intStack[idx] > intStack[top - 1] ? 0 : 1;
          return 0;
        }
      case 127:
        {
          int top = sp;
          int idx = sp = top + 1;
          intStack[top] = 48;
          sp = top + 2;
          intStack[idx] = intStack[6];
          return 0;
        }
      case 128:
        intStack[sp++] = intStack[6];
        return 0;
      case 129:
        intStack[sp++] = 58;
        return 0;
      case 130:
        intStack[sp++] = 48;
        return 0;
      case 131:
        // Copies the top int into cmpResult without popping it.
        cmpResult = intStack[sp - 1];
        return 0;
      case 132:
        {
          int top = sp;
          int idx = sp = top - 1;
          intStack[top - 2] = intStack[top - 2] - intStack[idx];
          return 0;
        }
      case 133:
        {
          int top = sp;
          int idx = sp = top + 1;
          intStack[top] = 65;
          sp = top + 2;
          intStack[idx] = intStack[6];
          return 0;
        }
      case 134:
        intStack[sp++] = 71;
        return 0;
      case 135:
        {
          // Pushes int register 6 minus 65 as one value.
          int top = sp;
          int idx = sp = top + 1;
          intStack[top] = intStack[6];
          sp = top + 2;
          intStack[idx] = 65;
          int idx2 = sp = top + 1;
          intStack[top] -= intStack[idx2];
          return 0;
        }
      case 136:
        intStack[sp++] = 10;
        return 0;
      case 137:
        {
          int top = sp;
          int idx = sp = top + 1;
          intStack[top] = 97;
          sp = top + 2;
          intStack[idx] = intStack[6];
          return 0;
        }
      case 138:
        intStack[sp++] = 103;
        return 0;
      case 139:
        intStack[sp++] = 39;
        return 0;
      case 140:
        {
          int top = sp;
          sp = top + 1;
          intStack[top] = 93;
          sp = top;
          intStack[top - 1] = intStack[top - 1] + intStack[top];
          sp = top + 1;
          intStack[top] = intStack[top - 1];
          return 0;
        }
      case 141:
        intStack[sp++] = 87;
        return 0;
      case 142:
        intStack[sp++] = 52;
        return 0;
      case 143:
        intStack[sp++] = 101;
        return 0;
      case 144:
        {
          int top = sp;
          sp = top + 1;
          intStack[top] = 89;
          sp = top;
          intStack[top - 1] = intStack[top - 1] + intStack[top];
          sp = top + 1;
          intStack[top] = intStack[top - 1];
          return 0;
        }
      default:
        return opcode;
    }
    // Reached only by opcodes 65 and 66, whose cases use break instead of returning.
    return 0;
  }

  /**
   * Seeds int register 6, which opcodes such as 127, 128 and 135 read; readPos starts at -1 until
   * opcode 3 sets it.
   */
  public InternalReaderonDeclinedOutcome1(int value) {
    intStack[6] = value;
    sp = 0;
    readPos = -1;
  }

  /**
   * Seeds object register 6, which opcodes 1, 5, 44 and 88 read, often as a byte[]; a value of
   * another type makes those casts throw ClassCastException.
   */
  public InternalReaderonDeclinedOutcome1(Object value) {
    objectStack[6] = value;
    sp = 0;
    readPos = -1;
  }
}
