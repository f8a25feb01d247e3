/*
 * Runs a fixed set of numbered opcodes, one per call to execute, over five parallel ten-slot
 * arrays for int, long, float, double and object values. A caller sets the public operand fields
 * (intOperand, floatOperand, inputObject), calls execute with an opcode, then reads intResult or
 * objectResult. Every array is indexed by one shared push pointer, while a second cursor,
 * positioned by opcode 2, walks upward through a block of dropped slots for opcodes 3 and 13. The
 * constructors park one or two input objects in object slots 8 and 9, which opcodes 1 and 50 push
 * and opcode 51 replaces.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack machine: each call to {@link #execute(int)} runs a single opcode
 * against the int, long, float, double and object stacks.
 */
public class getWrapperKeyAliasInterpreter {
  /**
   * Output register written by opcodes 13, 16, 19, 22, 47 and 49; execute itself never reads it.
   */
  public int intResult;
  public long longRegister;
  /**
   * Pushed by opcode 4 and placed in slot 0 by opcode 25; it is separate from the constructor's
   * primary input in slot 8, so the caller must assign it before those opcodes run.
   */
  public Object inputObject;
  public float floatRegister;
  /**
   * Read by opcode 2 as the number of slots to drop and by opcode 9 as the value to push.
   */
  public int intOperand;
  public double doubleRegister;
  public long longValue;
  public float floatOperand;
  public double doubleRegister2;
  /**
   * Filled by opcodes 3 and 7 with an object taken from the object stack, whose slot is cleared as
   * it is read.
   */
  public Object objectResult;
  /**
   * All five arrays are indexed by the same stackPointer, so a push on one typed stack occupies
   * that index on every stack, and object slots 8 and 9 double as the input holders once the
   * pointer climbs that high.
   */
  private final int stack[] = new int[10];
  private final long longStack[] = new long[10];
  private final float floatStack[] = new float[10];
  private final double doubleStack[] = new double[10];
  private final Object objectStack[] = new Object[10];
  /**
   * Index of the next free slot, shared by every typed stack.
   */
  private int stackPointer;
  /**
   * Read cursor for opcodes 3 and 13; it stays at -1 until opcode 2 runs, so those opcodes need
   * opcode 2 first.
   */
  private int stackPointer2;

  /**
   * Runs one opcode. Returns 0 when the opcode was handled, otherwise the
   * opcode itself.
   */
  public int execute(int smsInput) {
    switch (smsInput) {
      case 1:
        {
          // push the primary input
          this.objectStack[(this.stackPointer++)] = this.objectStack[8];
          return 0;
        }
      case 2:
        // Drops intOperand slots and points the read cursor at the lowest one, so later opcodes 3
        // or 13 read them bottom-up; for example, pointer 5 with intOperand 2 sets both pointers
        // to 3, then opcode 13 reads slot 3 and next slot 4.
        this.stackPointer2 = this.stackPointer -= this.intOperand;
        return 0;
      case 3:
        {
          // Takes the object at the read cursor, clears its slot and advances the cursor.
          int index = this.stackPointer2;
          this.stackPointer2 = index + 1;
          Object temp = this.objectStack[index];
          this.objectStack[index] = null;
          this.objectResult = temp;
          return 0;
        }
      case 4:
        this.objectStack[(this.stackPointer++)] = this.inputObject;
        return 0;
      case 5:
        {
          // push 2 twice
          int top = this.stackPointer;
          int next = this.stackPointer = top + 1;
          this.stack[top] = 2;
          this.stackPointer = top + 2;
          this.stack[next] = 2;
          return 0;
        }
      case 6:
        {
          // Pops the divisor and leaves the remainder in slot top-2, but then lowers the pointer
          // to top-2 as well, so the remainder sits just above the pointer and that index's object
          // slot is cleared.
          int top = this.stackPointer;
          int last = this.stackPointer = top - 1;
          this.stack[(top - 2)] = this.stack[(top - 2)] % this.stack[last];
          int below = this.stackPointer = top - 2;
          this.objectStack[below] = null;
          return 0;
        }
      case 7:
        {
          // Only peeks: the slot is cleared but the pointer is not lowered, so the slot still
          // counts as in use.
          int top = this.stackPointer;
          Object temp = this.objectStack[(top - 1)];
          this.objectStack[(top - 1)] = null;
          this.objectResult = temp;
          return 0;
        }
      case 8:
        // No-op; the break reaches the final return 0.
        break;
      case 9:
        // Uses break instead of return, which reaches the same return 0 at the end.
        this.stack[(this.stackPointer++)] = this.intOperand;
        break;
      case 10:
        {
          // add 23 to the top value
          int top = this.stackPointer;
          this.stackPointer = top + 1;
          this.stack[top] = 23;
          this.stackPointer = top;
          // The constant is written above the top and then consumed, so the pointer ends where it
          // started; for example, top 100 becomes 123.
          this.stack[(top - 1)] = this.stack[(top - 1)] + this.stack[top];
          return 0;
        }
      case 11:
        {
          // duplicate the top value
          int top = this.stackPointer;
          this.stackPointer = top + 1;
          this.stack[top] = this.stack[(top - 1)];
          return 0;
        }
      case 12:
        {
          // top value modulo 128
          int top = this.stackPointer;
          this.stackPointer = top + 1;
          this.stack[top] = 128;
          this.stackPointer = top;
          // Java's remainder keeps the dividend's sign, so -130 gives -2 rather than 126.
          this.stack[(top - 1)] = this.stack[(top - 1)] % this.stack[top];
          return 0;
        }
      case 13:
        // Reads from the read cursor set by opcode 2, not from the top, and advances the cursor.
        this.intResult = this.stack[(this.stackPointer2++)];
        return 0;
      case 14:
        this.stack[(this.stackPointer++)] = 2;
        return 0;
      case 15:
        {
          int top = this.stackPointer;
          int last = this.stackPointer = top - 1;
          // Pops the divisor and keeps the remainder on top; for example, [17, 5] becomes [2].
          this.stack[(top - 2)] = this.stack[(top - 2)] % this.stack[last];
          return 0;
        }
      case 16:
        {
          int last = --this.stackPointer;
          // Pops the top and stores 1 when it was nonzero, 0 when it was zero.
          this.intResult = this.stack[last] == 0 ? 0 : 1;
          return 0;
        }
      case 17:
        {
          // add 35 to the top value
          int top = this.stackPointer;
          this.stackPointer = top + 1;
          this.stack[top] = 35;
          this.stackPointer = top;
          this.stack[(top - 1)] = this.stack[(top - 1)] + this.stack[top];
          return 0;
        }
      case 18:
        {
          // duplicate the top value, then reduce the copy modulo 128
          int top = this.stackPointer;
          int next = this.stackPointer = top + 1;
          this.stack[top] = this.stack[(top - 1)];
          this.stackPointer = top + 2;
          this.stack[next] = 128;
          int divisor = this.stackPointer = top + 1;
          // For example, top 300 becomes [300, 44], since 300 % 128 is 44; the 128 is left above
          // the pointer.
          this.stack[top] %= this.stack[divisor];
          return 0;
        }
      case 19:
        {
          int last = --this.stackPointer;
          // Pops the top and stores 1 only when it was zero, the reverse of opcode 16.
          this.intResult = this.stack[last] != 0 ? 0 : 1;
          return 0;
        }
      case 20:
        {
          int top = this.stackPointer;
          this.stackPointer = top + 1;
          this.objectStack[top] = null;
          Object temp = this.objectStack[top];
          this.objectStack[top] = null;
          this.stack[top] = ((int[]) temp).length;
          return 0;
        }
      case 21:
        {
          int last = --this.stackPointer;
          // Pops one slot and drops the object reference held there.
          this.objectStack[last] = null;
          return 0;
        }
      case 22:
        // Pops the top int into intResult.
        this.intResult = this.stack[(--this.stackPointer)];
        return 0;
      case 23:
        this.stack[(this.stackPointer++)] = 1;
        return 0;
      case 24:
        this.stack[(this.stackPointer++)] = 0;
        return 0;
      case 25:
        {
          // clear the object stack and leave only the input object on it
          for (int i = this.stackPointer - 1; i >= 0; i--) {
            this.objectStack[i] = null;
          }
          this.stackPointer = 1;
          this.objectStack[0] = this.inputObject;
          return 0;
        }
      case 26:
        {
          int top = this.stackPointer;
          int last = top - 1;
          this.stackPointer = last;
          // Adds the top two and then pushes 0 in the freed slot, so [7, 5] becomes [12, 0] and
          // the pointer is unchanged.
          this.stack[(top - 2)] = this.stack[(top - 2)] + this.stack[last];
          this.stackPointer = top;
          this.stack[last] = 0;
          return 0;
        }
      case 27:
        // Float pushes advance the same pointer that int and object pushes use.
        this.floatStack[(this.stackPointer++)] = this.floatOperand;
        return 0;
      case 28:
        this.floatStack[(this.stackPointer++)] = 0.0F;
        return 0;
      case 29:
        {
          // float compare: 1, 0 or -1 (also -1 for NaN)
          int top = this.stackPointer;
          int last = this.stackPointer = top - 1;
          float left = this.floatStack[(top - 2)];
          float right = this.floatStack[last];
          // Pops one float and writes the int comparison result into the int slot at the lower
          // float's index.
          this.stack[(top - 2)] = left > right ? 1 : left == right ? 0 : -1;
          return 0;
        }
      case 30:
        {
          int top = this.stackPointer;
          // Keeps only the low 16 bits with sign extension; for example, 40000 becomes -25536.
          this.stack[(top - 1)] = ((short) this.stack[(top - 1)]);
          return 0;
        }
      case 31:
        this.stack[(this.stackPointer++)] = -28;
        return 0;
      case 32:
        this.stack[(this.stackPointer++)] = 48;
        return 0;
      case 33:
        {
          int top = this.stackPointer;
          int last = this.stackPointer = top - 1;
          // Pops the top and adds it into the value below; for example, [4, 6] becomes [10].
          this.stack[(top - 2)] = this.stack[(top - 2)] + this.stack[last];
          return 0;
        }
      case 34:
        {
          int top = this.stackPointer;
          int last = top - 1;
          this.stackPointer = last;
          // Subtracts the top from the value below, then reuses the freed slot for 69, so [10, 3]
          // becomes [7, 69].
          this.stack[(top - 2)] = this.stack[(top - 2)] - this.stack[last];
          this.stackPointer = top;
          this.stack[last] = 69;
          return 0;
        }
      case 35:
        this.stack[(this.stackPointer++)] = 8;
        return 0;
      case 36:
        {
          int top = this.stackPointer;
          int last = this.stackPointer = top - 1;
          // Arithmetic shift keeps the sign, so -16 >> 2 is -4; Java uses only the low five bits
          // of the count, so a count of 33 shifts by 1.
          this.stack[(top - 2)] = this.stack[(top - 2)] >> this.stack[last];
          return 0;
        }
      case 37:
        {
          int top = this.stackPointer;
          // Keeps only the low 8 bits with sign extension; for example, 200 becomes -56.
          this.stack[(top - 1)] = ((byte) this.stack[(top - 1)]);
          return 0;
        }
      case 38:
        this.stack[(this.stackPointer++)] = 41;
        return 0;
      case 39:
        {
          // top value modulo 2
          int top = this.stackPointer;
          this.stackPointer = top + 1;
          this.stack[top] = 2;
          this.stackPointer = top;
          // Because the remainder keeps its sign, an odd negative value gives -1, not 1.
          this.stack[(top - 1)] = this.stack[(top - 1)] % this.stack[top];
          return 0;
        }
      case 40:
        {
          // add 67 to the top value, then duplicate it
          int top = this.stackPointer;
          this.stackPointer = top + 1;
          this.stack[top] = 67;
          this.stackPointer = top;
          // For example, top 10 becomes [77, 77].
          this.stack[(top - 1)] = this.stack[(top - 1)] + this.stack[top];
          this.stackPointer = top + 1;
          this.stack[top] = this.stack[(top - 1)];
          return 0;
        }
      case 41:
        this.stack[(this.stackPointer++)] = 128;
        return 0;
      case 42:
        // Reserves a slot with an empty object reference.
        this.objectStack[(this.stackPointer++)] = null;
        return 0;
      case 43:
        {
          // replace the top array reference by its length
          int top = this.stackPointer;
          Object temp = this.objectStack[(top - 1)];
          this.objectStack[(top - 1)] = null;
          this.stack[(top - 1)] = ((int[]) temp).length;
          return 0;
        }
      case 44:
        this.stack[(this.stackPointer++)] = 97;
        return 0;
      case 45:
        this.stack[(this.stackPointer++)] = 78;
        return 0;
      case 46:
        {
          int top = this.stackPointer;
          int next = this.stackPointer = top + 1;
          this.stack[top] = 2;
          this.stackPointer = top + 2;
          this.stack[next] = 2;
          int divisor = this.stackPointer = top + 1;
          // Pushes 2 and 2 and reduces them to 2 % 2, so the net effect is one pushed 0, with the
          // second 2 left above the pointer.
          this.stack[top] %= this.stack[divisor];
          return 0;
        }
      case 47:
        // Copies the top into intResult without popping it, unlike opcode 22.
        this.intResult = this.stack[(this.stackPointer - 1)];
        return 0;
      case 48:
        {
          // add 17 to the top value, then duplicate it
          int top = this.stackPointer;
          this.stackPointer = top + 1;
          this.stack[top] = 17;
          this.stackPointer = top;
          this.stack[(top - 1)] = this.stack[(top - 1)] + this.stack[top];
          this.stackPointer = top + 1;
          // For example, top 10 becomes [27, 27].
          this.stack[top] = this.stack[(top - 1)];
          return 0;
        }
      case 49:
        {
          // reference equality of the two top objects
          int top = this.stackPointer;
          int below = top - 2;
          this.stackPointer = below;
          Object temp = this.objectStack[below];
          this.objectStack[below] = null;
          Object temp2 = this.objectStack[(top - 1)];
          this.objectStack[(top - 1)] = null;
          // Both objects are popped and their slots cleared; intResult is 1 only when they are the
          // same reference.
          this.intResult = temp != temp2 ? 0 : 1;
          return 0;
        }
      case 50:
        {
          // push the secondary input
          this.objectStack[(this.stackPointer++)] = this.objectStack[9];
          return 0;
        }
      case 51:
        {
          // pop into the secondary input slot
          int last = this.stackPointer - 1;
          this.stackPointer = last;
          Object temp = this.objectStack[last];
          this.objectStack[last] = null;
          // After this, opcode 50 pushes the new object instead of the constructor's secondary
          // input.
          this.objectStack[9] = temp;
          return 0;
        }
      case 52:
        {
          // add 73 to the top value, then duplicate it
          int top = this.stackPointer;
          this.stackPointer = top + 1;
          this.stack[top] = 73;
          this.stackPointer = top;
          this.stack[(top - 1)] = this.stack[(top - 1)] + this.stack[top];
          this.stackPointer = top + 1;
          // For example, top 0 becomes [73, 73].
          this.stack[top] = this.stack[(top - 1)];
          return 0;
        }
      case 53:
        {
          // add 51 to the top value
          int top = this.stackPointer;
          this.stackPointer = top + 1;
          this.stack[top] = 51;
          this.stackPointer = top;
          this.stack[(top - 1)] = this.stack[(top - 1)] + this.stack[top];
          return 0;
        }
      case 54:
        this.stack[(this.stackPointer++)] = 34;
        return 0;
      case 55:
        {
          int top = this.stackPointer;
          this.stackPointer = top + 1;
          this.stack[top] = 0;
          this.stackPointer = top;
          this.stack[(top - 1)] = this.stack[(top - 1)] / this.stack[top];
          return 0;
        }
      case 56:
        this.stack[(this.stackPointer++)] = 87;
        return 0;
      case 57:
        {
          int top = this.stackPointer;
          int last = top - 1;
          this.stackPointer = last;
          // Adds the top two, duplicates the sum and pushes 128, so [4, 6] becomes [10, 10, 128].
          this.stack[(top - 2)] = this.stack[(top - 2)] + this.stack[last];
          this.stackPointer = top;
          this.stack[last] = this.stack[(top - 2)];
          this.stackPointer = top + 1;
          this.stack[top] = 128;
          return 0;
        }
      case 58:
        this.stack[(this.stackPointer++)] = 53;
        return 0;
      case 59:
        this.stack[(this.stackPointer++)] = 38;
        return 0;
      // Unknown opcodes come back unchanged so a caller can tell them from handled ones; opcode 0
      // also lands here, yet its return is 0, the same as a handled opcode.
      default:
        return smsInput;
    }
    // Reached only by opcodes 8 and 9, which use break.
    return 0;
  }

  /**
   * Stores both inputs in object slots 8 and 9 and starts with an empty stack and the read cursor
   * at -1.
   */
  public getWrapperKeyAliasInterpreter(Object primaryInput, Object secondaryInput) {
    this.objectStack[8] = primaryInput;
    this.objectStack[9] = secondaryInput;
    this.stackPointer = 0;
    this.stackPointer2 = -1;
  }

  /**
   * Same as the two-argument form but leaves slot 9 empty, so opcode 50 pushes null until opcode
   * 51 fills that slot.
   */
  public getWrapperKeyAliasInterpreter(Object contextInput) {
    this.objectStack[8] = contextInput;
    this.stackPointer = 0;
    this.stackPointer2 = -1;
  }
}
