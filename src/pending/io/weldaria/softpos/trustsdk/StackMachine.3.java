/*
 * Interprets single numbered opcodes: execute(pc) performs one operation and returns 0, or returns
 * pc unchanged when the number has no case, so a caller runs a program by calling it once per
 * opcode. Five typed arrays share one stackPointer, so a value pushed at depth n sits at index n
 * of its own array whatever its type. Callers pass values in through the public input fields and
 * read results from condition, objectResult and the register fields. Slots 10 to 13 of objectStack
 * serve as fixed registers: the constructors fill 10 and 11, and many opcodes save to or reload
 * from 10 to 13.
 */
package io.weldaria.softpos.trustsdk;

public class StackMachine
{
  private final int intStack[] = new int [14];
  private final long longStack[] = new long [14];
  private final float floatStack[] = new float [14];
  private final double doubleStack[] = new double [14];
  /**
   * Indexes 10 to 13 are read and written directly as registers, so the pushed depth must stay
   * below 10 to leave them intact.
   */
  private final Object objectStack[] = new Object [14];
  /**
   * Next free index, shared by all five stacks.
   */
  private int stackPointer;
  /**
   * Start of the frame that ops 3, 13, 17 and 27 read from; each read moves it up by one. It is -1
   * until op 2 sets it.
   */
  private int framePointer;
  /**
   * Read both as the entry count op 2 removes and as a plain int that op 7 pushes.
   */
  public int frameSize;
  /**
   * Outcome of tests and reads (ops 8, 17, 24, 40, 51, 73, 76, 88), left here for the caller.
   */
  public int condition;
  public long longRegister;
  public double doubleRegister;
  public float floatRegister;
  public long longInput;
  public double doubleInput;
  public float floatValue;
  public Object objectResult;
  public Object inputObject;

/**
 * Returns 0 once an opcode is handled; any pc without a case comes back unchanged, so a non-zero
 * return means the number was not handled here.
 */
public int execute(int pc)
{
  switch (pc)
  {
  case 1:
    objectStack[stackPointer++] = inputObject;
    break;
  case 2:
    // Drops frameSize entries and marks their start as the frame. For example, stackPointer 5 and
    // frameSize 3 give 2 for both.
    framePointer = stackPointer -= frameSize;
    break;
  case 3:
    objectResult = objectStack[framePointer];
    objectStack[framePointer++] = null;
    break;
  case 4:
  {
    // Pops the top into slot 11 and pushes slot 10 in its place, so depth is unchanged.
    stackPointer--;
    Object top = objectStack[stackPointer];
    objectStack[stackPointer] = null;
    objectStack[11] = top;
    stackPointer++;
    objectStack[stackPointer - 1] = objectStack[10];
    break;
  }
  case 5:
  {
    stackPointer--;
    Object top = objectStack[stackPointer];
    objectStack[stackPointer] = null;
    objectStack[12] = top;
    break;
  }
  case 6:
    // Pushes slot 12 back after op 5 saved it there.
    objectStack[stackPointer++] = objectStack[12];
    break;
  case 7:
    intStack[stackPointer++] = frameSize;
    break;
  case 8:
    condition = (intStack[--stackPointer] != 0) ? 1 : 0;
    break;
  case 9:
  {
    stackPointer--;
    Object top = objectStack[stackPointer];
    objectStack[stackPointer] = null;
    objectStack[13] = top;
    stackPointer++;
    // Net effect: top saved to slot 13, slot 11 pushed in its place, then the old top pushed
    // again. Stack [A] with slot 11 = B becomes [B, A].
    objectStack[stackPointer - 1] = objectStack[11];
    stackPointer++;
    objectStack[stackPointer - 1] = objectStack[13];
    break;
  }
  case 10:
    objectStack[--stackPointer] = null;
    break;
  case 11:
    objectStack[stackPointer] = objectStack[stackPointer - 1];
    stackPointer++;
    break;
  case 12:
  {
    // Duplicates and at once pops the copy into slot 13, so the stack keeps its depth and slot 13
    // gets a copy of the top.
    objectStack[stackPointer] = objectStack[stackPointer - 1];
    stackPointer++;
    stackPointer--;
    Object top = objectStack[stackPointer];
    objectStack[stackPointer] = null;
    objectStack[13] = top;
    break;
  }
  case 13:
    longRegister = longStack[framePointer++];
    break;
  case 14:
    longStack[stackPointer++] = 0;
    break;
  case 15:
    stackPointer--;
    // Adds the top two ints and keeps only the low 16 bits: 65535 + 2 gives 1.
    intStack[stackPointer - 1] += intStack[stackPointer];
    intStack[stackPointer - 1] = (char)intStack[stackPointer - 1];
    break;
  case 16:
    intStack[stackPointer++] = 0;
    break;
  case 17:
    condition = intStack[framePointer++];
    break;
  case 18:
    objectStack[stackPointer++] = objectStack[10];
    break;
  case 19:
    stackPointer--;
    objectStack[stackPointer] = null;
    stackPointer++;
    objectStack[stackPointer - 1] = objectStack[13];
    break;
  case 20:
    intStack[stackPointer - 1] = (char)intStack[stackPointer - 1];
    break;
  case 21:
    intStack[stackPointer++] = 1;
    break;
  case 22:
    // Sign-extends the top from its low byte before adding, so 200 becomes -56.
    intStack[stackPointer - 1] = (byte)intStack[stackPointer - 1];
    stackPointer--;
    intStack[stackPointer - 1] += intStack[stackPointer];
    break;
  case 23:
    objectStack[stackPointer++] = objectStack[11];
    break;
  case 24:
    stackPointer--;
    // Sets condition to 1 for a non-null top, then pops and clears it.
    condition = (objectStack[stackPointer] == null) ? 0 : 1;
    objectStack[stackPointer] = null;
    break;
  case 25:
    objectStack[stackPointer++] = objectStack[13];
    break;
  case 26:
    intStack[stackPointer++] = 0;
    floatStack[stackPointer++] = 0;
    floatStack[stackPointer++] = 0;
    break;
  case 27:
    floatRegister = floatStack[framePointer++];
    break;
  case 28:
    floatStack[stackPointer++] = floatValue;
    break;
  case 29:
    floatStack[stackPointer++] = 0;
    break;
  case 30:
    stackPointer--;
    // Float comparison of the two top entries: 1 if below is greater, 0 if equal, otherwise -1, so
    // a NaN operand yields -1. The result is then added to the int under them.
    intStack[stackPointer - 1] = (floatStack[stackPointer-1] > floatStack[stackPointer]) ? 1 : (floatStack[stackPointer-1] == floatStack[stackPointer]) ? 0 : -1;
    stackPointer--;
    intStack[stackPointer - 1] += intStack[stackPointer];
    break;
  case 31:
    stackPointer--;
    intStack[stackPointer - 1] += intStack[stackPointer];
    break;
  case 32:
    intStack[stackPointer++] = 2;
    break;
  case 33:
    intStack[stackPointer++] = 2;
    stackPointer--;
    // Java % keeps the dividend's sign, so -3 % 2 gives -1, not 1.
    intStack[stackPointer - 1] %= intStack[stackPointer];
    break;
  case 34:
    stackPointer--;
    intStack[stackPointer - 1] %= intStack[stackPointer];
    objectStack[--stackPointer] = null;
    break;
  case 35:
    break;
  case 36:
    // Copies the top object out and clears its slot without moving stackPointer.
    objectResult = objectStack[stackPointer - 1];
    objectStack[stackPointer - 1] = null;
    break;
  case 37:
    intStack[stackPointer++] = 47;
    stackPointer--;
    intStack[stackPointer - 1] += intStack[stackPointer];
    break;
  case 38:
    // Duplicates the top int, then pushes 128 as a divisor for a later op.
    intStack[stackPointer] = intStack[stackPointer - 1];
    stackPointer++;
    intStack[stackPointer++] = 128;
    break;
  case 39:
    stackPointer--;
    intStack[stackPointer - 1] %= intStack[stackPointer];
    break;
  case 40:
    stackPointer--;
    // Pops an int; condition is 1 only when it was zero.
    condition = (intStack[stackPointer] != 0) ? 0 : 1;
    break;
  case 41:
    intStack[stackPointer++] = 3;
    intStack[stackPointer++] = 3;
    break;
  case 42:
    intStack[stackPointer++] = 55;
    stackPointer--;
    intStack[stackPointer - 1] += intStack[stackPointer];
    // After adding 55 the sum is duplicated, leaving two copies.
    intStack[stackPointer] = intStack[stackPointer - 1];
    stackPointer++;
    break;
  case 43:
    intStack[stackPointer++] = 128;
    break;
  case 44:
    floatStack[stackPointer++] = 2;
    break;
  case 45:
    floatStack[stackPointer++] = 2;
    stackPointer--;
    intStack[stackPointer - 1] = (floatStack[stackPointer-1] > floatStack[stackPointer]) ? 1 : (floatStack[stackPointer-1] == floatStack[stackPointer]) ? 0 : -1;
    stackPointer--;
    // Like op 30 but compares against 2.0f and subtracts the result from the int beneath.
    intStack[stackPointer - 1] -= intStack[stackPointer];
    break;
  case 46:
    intStack[stackPointer++] = 57;
    stackPointer--;
    intStack[stackPointer - 1] += intStack[stackPointer];
    break;
  case 47:
    intStack[stackPointer] = intStack[stackPointer - 1];
    stackPointer++;
    break;
  case 48:
  {
    stackPointer--;
    Object top = objectStack[stackPointer];
    objectStack[stackPointer] = null;
    objectStack[13] = top;
    break;
  }
  case 49:
    objectStack[stackPointer++] = null;
    break;
  case 50:
  {
    Object array = objectStack[stackPointer - 1];
    objectStack[stackPointer - 1] = null;
    // Replaces an int[] on top with its length, in the int stack at the same index.
    intStack[stackPointer - 1] = ((int[]) array).length;
    break;
  }
  case 51:
    condition = intStack[--stackPointer];
    break;
  case 52:
    intStack[stackPointer++] = 56;
    break;
  case 53:
    intStack[stackPointer++] = 76;
    break;
  case 54:
    intStack[stackPointer++] = 37;
    break;
  case 55:
    intStack[stackPointer++] = 42;
    break;
  case 56:
    // Clears the object stack below stackPointer, restarts at 0 and pushes inputObject; slots 10
    // to 13 are kept while stackPointer is at most 10.
    for (int i = stackPointer - 1; i >= 0; i--)
    {
      objectStack[i] = null;
    }
    stackPointer = 0;
    objectStack[stackPointer++] = inputObject;
    break;
  case 57:
    intStack[stackPointer++] = -1;
    break;
  case 58:
    // Sign-extends the top from its low byte, then subtracts it from the int beneath.
    intStack[stackPointer - 1] = (byte)intStack[stackPointer - 1];
    stackPointer--;
    intStack[stackPointer - 1] -= intStack[stackPointer];
    break;
  case 59:
    intStack[stackPointer++] = 16;
    stackPointer--;
    // Arithmetic shift of the top by 16, then subtracts it from the int beneath: [5, 0x30000]
    // gives 5 - 3 = 2.
    intStack[stackPointer - 1] >>= intStack[stackPointer];
    stackPointer--;
    intStack[stackPointer - 1] -= intStack[stackPointer];
    break;
  case 60:
    intStack[stackPointer++] = 0;
    intStack[stackPointer++] = 0;
    break;
  case 61:
    longStack[stackPointer++] = longInput;
    break;
  case 62:
    stackPointer--;
    // Long comparison giving -1, 0 or 1, then added to the int below.
    intStack[stackPointer - 1] = (longStack[stackPointer-1] < longStack[stackPointer]) ? -1 : (longStack[stackPointer-1] == longStack[stackPointer]) ? 0 : 1;
    stackPointer--;
    intStack[stackPointer - 1] += intStack[stackPointer];
    break;
  case 63:
    intStack[stackPointer++] = 16;
    break;
  case 64:
    stackPointer--;
    // Shifts the int beneath right by the top and keeps the low 16 bits; -65536 >> 8 gives 65280.
    intStack[stackPointer - 1] >>= intStack[stackPointer];
    intStack[stackPointer - 1] = (char)intStack[stackPointer - 1];
    break;
  case 65:
    intStack[stackPointer++] = 48;
    break;
  case 66:
    intStack[stackPointer++] = 41;
    break;
  case 67:
    intStack[stackPointer++] = 2;
    stackPointer--;
    intStack[stackPointer - 1] %= intStack[stackPointer];
    objectStack[--stackPointer] = null;
    break;
  case 68:
    intStack[stackPointer++] = 103;
    stackPointer--;
    intStack[stackPointer - 1] += intStack[stackPointer];
    intStack[stackPointer] = intStack[stackPointer - 1];
    stackPointer++;
    break;
  case 69:
    objectStack[stackPointer++] = null;
    intStack[stackPointer - 1] = ((int[]) objectStack[stackPointer - 1]).length;
    objectStack[stackPointer - 1] = null;
    stackPointer--;
    objectStack[stackPointer] = null;
    break;
  case 70:
    intStack[stackPointer++] = 31;
    break;
  case 71:
    stackPointer--;
    // Multiplies the top two ints, then pushes slot 10.
    intStack[stackPointer - 1] *= intStack[stackPointer];
    objectStack[stackPointer++] = objectStack[10];
    break;
  case 72:
    intStack[stackPointer++] = 31;
    stackPointer--;
    intStack[stackPointer - 1] *= intStack[stackPointer];
    objectStack[stackPointer++] = objectStack[10];
    break;
  case 73:
    stackPointer--;
    condition = (objectStack[stackPointer] != null) ? 0 : 1;
    objectStack[stackPointer] = null;
    break;
  case 74:
    stackPointer--;
    intStack[stackPointer - 1] += intStack[stackPointer];
    // Adds, then pushes 31 so a following op 75 multiplies the sum by 31.
    intStack[stackPointer++] = 31;
    break;
  case 75:
    stackPointer--;
    intStack[stackPointer - 1] *= intStack[stackPointer];
    break;
  case 76:
    // Reads the top int into condition without popping it.
    condition = intStack[stackPointer - 1];
    break;
  case 77:
    intStack[stackPointer++] = 39;
    stackPointer--;
    intStack[stackPointer - 1] += intStack[stackPointer];
    break;
  case 78:
    intStack[stackPointer++] = 89;
    break;
  case 79:
    intStack[stackPointer++] = 7;
    break;
  case 80:
    intStack[stackPointer++] = 128;
    stackPointer--;
    // Remainder by 128; for negative input it stays negative, so -1 gives -1.
    intStack[stackPointer - 1] %= intStack[stackPointer];
    break;
  case 81:
    intStack[stackPointer++] = 3;
    intStack[stackPointer++] = 5;
    break;
  case 82:
    stackPointer--;
    intStack[stackPointer - 1] += intStack[stackPointer];
    // Adds the top two ints, then pops and clears one object slot.
    objectStack[--stackPointer] = null;
    break;
  case 83:
    intStack[stackPointer++] = 94;
    break;
  case 84:
    intStack[stackPointer++] = 96;
    break;
  case 85:
    intStack[stackPointer++] = 17;
    break;
  case 86:
    intStack[stackPointer++] = 29;
    break;
  case 87:
    objectStack[stackPointer++] = objectStack[10];
    objectStack[stackPointer++] = objectStack[11];
    break;
  case 88:
  {
    // Compares the top two objects by reference; condition is 1 only for the same instance, and
    // both slots are cleared.
    stackPointer -= 2;
    Object first = objectStack[stackPointer];
    objectStack[stackPointer] = null;
    Object second = objectStack[stackPointer + 1];
    objectStack[stackPointer + 1] = null;
    condition = (first != second) ? 0 : 1;
    break;
  }
  case 89:
  {
    stackPointer--;
    Object top = objectStack[stackPointer];
    objectStack[stackPointer] = null;
    objectStack[11] = top;
    break;
  }
  case 90:
    intStack[stackPointer++] = 2;
    intStack[stackPointer++] = 2;
    stackPointer--;
    intStack[stackPointer - 1] %= intStack[stackPointer];
    break;
  case 91:
    intStack[stackPointer++] = 73;
    break;
  case 92:
    intStack[stackPointer] = intStack[stackPointer - 1];
    stackPointer++;
    intStack[stackPointer++] = 128;
    stackPointer--;
    // Duplicates the top int and reduces the copy modulo 128, keeping the original beneath.
    intStack[stackPointer - 1] %= intStack[stackPointer];
    break;
  case 93:
    intStack[stackPointer++] = 87;
    stackPointer--;
    intStack[stackPointer - 1] += intStack[stackPointer];
    intStack[stackPointer] = intStack[stackPointer - 1];
    stackPointer++;
    break;
  case 94:
    intStack[stackPointer++] = 3;
    break;
  case 95:
  {
    Object array = objectStack[stackPointer - 1];
    objectStack[stackPointer - 1] = null;
    // Replaces the array with its length, then pops that entry, so depth drops by one.
    intStack[stackPointer - 1] = ((int[]) array).length;
    stackPointer--;
    objectStack[stackPointer] = null;
    break;
  }
  case 96:
    intStack[stackPointer++] = 93;
    stackPointer--;
    intStack[stackPointer - 1] += intStack[stackPointer];
    break;
  case 97:
    intStack[stackPointer++] = 74;
    break;
  case 98:
    intStack[stackPointer++] = 88;
    break;
  default:
    return pc;
  }
  return 0;
}

public StackMachine (Object o1)
{
  // Slot 10 holds the first argument for ops 4, 18, 71, 72 and 87 to reload.
  objectStack[10] = o1;
  stackPointer = 0;
  // -1 marks that no frame exists until op 2 runs.
  framePointer = -1;
}

public StackMachine (Object o1, Object o2)
{
  objectStack[10] = o1;
  // Slot 11 holds the second argument, reloaded by ops 9, 23 and 87.
  objectStack[11] = o2;
  stackPointer = 0;
  framePointer = -1;
}
}
