/*
 * Interprets one opcode per call to execute against five parallel typed arrays of nine slots that
 * share a single stackTop index. Callers set intOperand, longOperand or objectInput before an
 * opcode, then read intResult, objectResult or longValue after it. The constructors preload slots
 * 5 and 6, and also 7 in the three-argument form, and set framePointer to -1. Opcode 3 must
 * therefore run before opcodes 4, 14 and 15, which read through framePointer.
 */
package io.weldaria.softpos.trustsdk.c;

/**
 * Small stack machine. Slots 5 to 8 of the object stack serve as registers;
 * values are pushed above the stack top, starting at slot 0.
 */
public class getDevModeOk {
  public long longValue;
  public float floatValue;
  public double doubleValue;
  /**
   * Pop opcodes write the results: intResult is set by 6, 11, 14, 16 and 38, objectResult by 4 and
   * 19, and longValue by 15.
   */
  public Object objectResult;
  public double doubleResult;
  public float floatResult;
  public int intResult;
  /**
   * Read by opcodes 1 and 43, while intOperand is read by 3 and 5 and longOperand by 12.
   */
  public Object objectInput;
  public int intOperand;
  public long longOperand;

  /**
   * Every array is indexed by the same stackTop, so an int push leaves the object slot at that
   * index as it was.
   */
  private final int[] intStack = new int[9];
  private final long[] longStack = new long[9];
  private final float[] floatStack = new float[9];
  private final double[] doubleStack = new double[9];
  private final Object[] objectStack = new Object[9];

  /** Runs one opcode; returns 0 when handled, else the opcode itself. */
  public int execute(final int opcode) {
    switch (opcode) {
      case 1:
        {
          objectStack[stackTop++] = objectInput;
          return 0;
        }
      case 2:
        {
          // Moves the top into slot 8 and replaces it with slot 5.
          objectStack[8] = objectStack[stackTop - 1];
          objectStack[stackTop - 1] = objectStack[5];
          return 0;
        }
      case 3:
        {
          // Drops intOperand slots and makes the new top the frame base, which 4, 14 and 15 then
          // walk upward. For stackTop 6 and intOperand 2, both indexes become 4.
          stackTop -= intOperand;
          framePointer = stackTop;
          return 0;
        }
      case 4:
        {
          objectResult = objectStack[framePointer];
          // Nulling the slot after reading it leaves no stack reference to the returned object.
          objectStack[framePointer++] = null;
          return 0;
        }
      case 5:
        {
          intStack[stackTop++] = intOperand;
          return 0;
        }
      case 6:
        {
          intResult = intStack[--stackTop];
          return 0;
        }
      case 7:
        {
          objectStack[stackTop++] = objectStack[6];
          return 0;
        }
      case 8:
        {
          objectStack[stackTop++] = objectStack[5];
          return 0;
        }
      case 9:
        {
          // Pops the top into register 7 and clears the popped slot.
          objectStack[7] = objectStack[--stackTop];
          objectStack[stackTop] = null;
          return 0;
        }
      case 10:
        {
          objectStack[stackTop++] = objectStack[7];
          return 0;
        }
      case 11:
        {
          // Normalises the popped int to 0 or 1, so -3 gives 1; opcode 38 gives the inverse.
          intResult = intStack[--stackTop] == 0 ? 0 : 1;
          return 0;
        }
      case 12:
        {
          longStack[stackTop++] = longOperand;
          return 0;
        }
      case 13:
        {
          intStack[stackTop++] = 1;
          return 0;
        }
      case 14:
        {
          intResult = intStack[framePointer++];
          return 0;
        }
      case 15:
        {
          longValue = longStack[framePointer++];
          return 0;
        }
      case 16:
        {
          stackTop -= 2;
          // Pops two objects and compares them by reference, not equals, then nulls both slots.
          intResult = objectStack[stackTop] == objectStack[stackTop + 1] ? 1 : 0;
          objectStack[stackTop] = null;
          objectStack[stackTop + 1] = null;
          return 0;
        }
      case 17:
        {
          objectStack[stackTop++] = objectStack[8];
          return 0;
        }
      case 18:
        {
          // Moves the top into slot 7 and replaces it with slot 6.
          objectStack[7] = objectStack[stackTop - 1];
          objectStack[stackTop - 1] = objectStack[6];
          return 0;
        }
      case 19:
        {
          objectResult = objectStack[stackTop - 1];
          objectStack[stackTop - 1] = null;
          return 0;
        }
      case 20:
        {
          intStack[stackTop++] = 2;
          intStack[stackTop++] = 2;
          return 0;
        }
      case 21:
        {
          // The target index is evaluated before --stackTop, so with 7 then 2 on the stack, 1
          // lands one slot lower. Java's % keeps the dividend's sign, so -7 gives -1.
          intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[--stackTop];
          return 0;
        }
      case 22:
        {
          objectStack[--stackTop] = null;
          return 0;
        }
      case 23:
        {
          intStack[stackTop++] = 2;
          return 0;
        }
      case 24:
        {
          intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[--stackTop];
          // After the remainder, the object slot at the new top is also dropped and stackTop
          // shrinks once more.
          objectStack[--stackTop] = null;
          return 0;
        }
      case 25:
        {
          // Falls out of the switch to the final return 0, the same path case 26 takes.
          break;
        }
      case 26:
        {
          // Adds 35 to the top, then duplicates it.
          intStack[stackTop] = 35;
          // With 10 on top, the top becomes 45 and a second 45 is pushed.
          intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
          intStack[stackTop] = intStack[stackTop - 1];
          stackTop++;
          break;
        }
      case 27:
        {
          intStack[stackTop++] = 128;
          return 0;
        }
      case 28:
        {
          intStack[stackTop++] = 21;
          return 0;
        }
      case 29:
        {
          intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[--stackTop];
          // The right side is read after the index increment, so it copies the sum. For 3 then 4,
          // the stack ends with 7, 7, 128.
          intStack[stackTop++] = intStack[stackTop - 2];
          intStack[stackTop++] = 128;
          return 0;
        }
      case 30:
        {
          intStack[stackTop] = 2;
          // Uses the free slot above the top as scratch without pushing, leaving the top's parity
          // in place, so 9 becomes 1.
          intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
          return 0;
        }
      case 31:
        {
          intStack[stackTop++] = 78;
          return 0;
        }
      case 32:
        {
          intStack[stackTop++] = 0;
          return 0;
        }
      case 33:
        {
          intStack[stackTop++] = 93;
          return 0;
        }
      case 34:
        {
          intStack[stackTop++] = 60;
          return 0;
        }
      case 35:
        {
          objectStack[stackTop] = objectStack[stackTop - 1];
          stackTop++;
          return 0;
        }
      case 36:
        {
          // Writes 107 above the top as scratch and adds it in place, so 20 becomes 127 with
          // stackTop unchanged.
          intStack[stackTop] = 107;
          intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
          return 0;
        }
      case 37:
        {
          // Duplicates the top and reduces the copy modulo 128.
          intStack[stackTop] = intStack[stackTop - 1];
          intStack[stackTop + 1] = 128;
          intStack[stackTop] %= intStack[stackTop + 1];
          stackTop++;
          return 0;
        }
      case 38:
        {
          intResult = intStack[--stackTop] != 0 ? 0 : 1;
          return 0;
        }
      case 39:
        {
          objectStack[stackTop++] = null;
          return 0;
        }
      case 40:
        {
          // The object must be an int[], or the cast throws ClassCastException; its length
          // replaces it in the int array at the same slot.
          Object value = objectStack[stackTop - 1];
          objectStack[stackTop - 1] = null;
          intStack[stackTop - 1] = ((int[]) value).length;
          return 0;
        }
      case 41:
        {
          intStack[stackTop++] = 90;
          return 0;
        }
      case 42:
        {
          intStack[stackTop++] = 82;
          return 0;
        }
      case 43:
        {
          // Nulls every object slot below stackTop, including registers 5 to 8 when stackTop is
          // above them, then restarts with objectInput alone at slot 0.
          for (int i = stackTop - 1; i >= 0; i--) {
            objectStack[i] = null;
          }
          objectStack[0] = objectInput;
          stackTop = 1;
          return 0;
        }
      case 44:
        {
          // Pushes register 5 and then register 6, so slot 6's object ends on top.
          objectStack[stackTop++] = objectStack[5];
          objectStack[stackTop++] = objectStack[6];
          return 0;
        }
      case 45:
        {
          intStack[stackTop++] = 99;
          return 0;
        }
      case 46:
        {
          intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[--stackTop];
          return 0;
        }
      case 47:
        {
          intStack[stackTop] = intStack[stackTop - 1];
          stackTop++;
          return 0;
        }
      case 48:
        {
          intStack[stackTop++] = 91;
          return 0;
        }
      case 49:
        {
          intStack[stackTop++] = 5;
          return 0;
        }
      case 50:
        {
          intStack[stackTop] = 2;
          // The remainder is written at the top, then --stackTop nulls that same object slot and
          // pops it.
          intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
          objectStack[--stackTop] = null;
          return 0;
        }
      case 51:
        {
          intStack[stackTop++] = 61;
          return 0;
        }
      case 52:
        {
          intStack[stackTop++] = 35;
          return 0;
        }
      default:
        return opcode;
    }
    return 0;
  }

  /**
   * Index of the next free slot in all five arrays; a push at index 9 throws
   * ArrayIndexOutOfBoundsException.
   */
  private int stackTop;
  private int framePointer;

  public getDevModeOk(final Object objectMember, final Object startAddr, final Object nullCon) {
    objectStack[5] = objectMember;
    objectStack[6] = startAddr;
    objectStack[7] = nullCon;
    // Until opcode 3 runs, opcode 4, 14 or 15 would index -1 and throw.
    framePointer = -1;
    stackTop = 0;
  }

  public getDevModeOk(final Object objectMember, final Object startAddr) {
    objectStack[5] = objectMember;
    objectStack[6] = startAddr;
    // Slot 7 stays null here until opcode 9 or 18 stores into it.
    framePointer = -1;
    stackTop = 0;
  }
}
