/*
 * Runs a small stack machine in which each call to execute applies one opcode to five parallel
 * typed stacks that share a single top index. Results are published through the public fields
 * intResult and result, and the caller reads them after the relevant opcode. The constructor
 * places three objects in object slots 4 to 6, where the push opcodes read them. Case 1 must set
 * programCounter before cases 14 or 2 read from it, because its initial value of -1 would index
 * out of range.
 */
package io.weldaria.softpos.library;

public class PinJobStatePinEntering
{
  public long longRegisterA;
  public int intResult;
  public double doubleRegisterA;
  public float floatRegisterA;
  public double doubleRegisterB;
  public int count;
  public Object result;
  public long longRegisterB;
  public float floatRegisterB;
  public Object input;
  /**
   * All five arrays are indexed by the same stackTop, so each slot can hold an int and an object
   * at the same time. Seven slots is the limit, and pushing past index 6 throws
   * ArrayIndexOutOfBoundsException.
   */
  private final int[] intStack = new int[7];
  private final long[] longStack = new long[7];
  private final float[] floatStack = new float[7];
  private final double[] doubleStack = new double[7];
  private final Object[] objectStack = new Object[7];
  /**
   * Index of the next free slot, so the top value sits at stackTop - 1.
   */
  private int stackTop;
  /**
   * Read cursor that case 1 sets, and that cases 14 and 2 advance one slot per read.
   */
  private int programCounter;

  public int execute(int paramInt)
  {
    switch (paramInt)
    {
    case 39:
      // Duplicates the top int and then pushes 128, so a top of 5 becomes 5, 5, 128.
      this.intStack[this.stackTop] = this.intStack[(this.stackTop - 1)];
      this.stackTop += 1;
      this.intStack[this.stackTop] = 128;
      this.stackTop += 1;
      return 0;

    case 37:
      this.intStack[this.stackTop] = 101;
      this.stackTop += 1;
      return 0;

    case 31:
      this.intStack[this.stackTop] = 0;
      this.stackTop += 1;
      return 0;

    case 30:
      this.intStack[this.stackTop] = 95;
      this.stackTop += 1;
      return 0;

    case 43:
      this.intStack[this.stackTop] = 24;
      this.stackTop += 1;
      return 0;

    case 44:
      this.intStack[this.stackTop] = 34;
      this.stackTop += 1;
      return 0;

    case 32:
      this.intStack[this.stackTop] = 1;
      this.stackTop += 1;
      return 0;

    case 14:
      // Reads the slot at the cursor without changing stackTop.
      this.intResult = this.intStack[(this.programCounter++)];
      return 0;

    case 11:
      this.intStack[this.stackTop] = this.count;
      this.stackTop += 1;
      return 0;

    case 28:
      this.stackTop -= 1;
      this.intResult = this.intStack[this.stackTop];
      return 0;

    case 13:
      this.intStack[this.stackTop] = 128;
      this.stackTop += 1;
      return 0;

    case 18:
      this.intStack[this.stackTop] = 55;
      this.stackTop += 1;
      return 0;

    case 20:
      this.intStack[this.stackTop] = 3;
      this.stackTop += 1;
      this.intStack[this.stackTop] = 2;
      this.stackTop += 1;
      return 0;

    case 29:
      this.intStack[this.stackTop] = 57;
      this.stackTop += 1;
      return 0;

    case 42:
      // Replaces the top object, which must be an int[], with its length in the int slot at the
      // same index. A null object throws NullPointerException.
      Object localObject3 = this.objectStack[(this.stackTop - 1)];
      this.objectStack[(this.stackTop - 1)] = null;
      this.intStack[(this.stackTop - 1)] = ((int[]) localObject3).length;
      return 0;

    case 27:
      this.stackTop += 1;
      this.objectStack[(this.stackTop - 1)] = null;
      Object localObject2 = this.objectStack[(this.stackTop - 1)];
      this.objectStack[(this.stackTop - 1)] = null;
      this.intStack[(this.stackTop - 1)] = ((int[]) localObject2).length;
      this.stackTop = (this.stackTop - 1);
      this.objectStack[this.stackTop] = null;
      return 0;

    case 22:
      this.intStack[this.stackTop] = 105;
      // Writes 105 into the free slot and adds it to the top without moving stackTop, so a top of
      // 3 becomes 108.
      this.intStack[(this.stackTop - 1)] += this.intStack[this.stackTop];
      return 0;

    case 25:
      this.intStack[this.stackTop] = 117;
      // Adds 117 to the top and then pushes a copy, so a top of 10 becomes 127, 127.
      this.intStack[(this.stackTop - 1)] += this.intStack[this.stackTop];
      this.intStack[this.stackTop] = this.intStack[(this.stackTop - 1)];
      this.stackTop += 1;
      return 0;

    case 5:
      this.stackTop -= 1;
      // Pops an object and sets intResult to 1 when it was non-null.
      this.intResult = (this.objectStack[this.stackTop] == null ? 0 : 1);
      this.objectStack[this.stackTop] = null;
      return 0;

    case 9:
      // Copies the top object out and clears it, but leaves stackTop unchanged.
      this.result = this.objectStack[(this.stackTop - 1)];
      this.objectStack[(this.stackTop - 1)] = null;
      return 0;

    case 3:
      this.objectStack[this.stackTop] = this.input;
      this.stackTop += 1;
      return 0;

    case 24:
      this.stackTop -= 1;
      // Sets intResult to 1 only when the popped int is zero; case 17 is the inverse.
      this.intResult = (this.intStack[this.stackTop] != 0 ? 0 : 1);
      return 0;

    case 34:
      this.objectStack[this.stackTop] = this.objectStack[6];
      this.stackTop += 1;
      return 0;

    case 21:
      // Pops both operands, so the difference (9, 4 gives 5) is left in the now-free slot at
      // stackTop.
      this.intStack[(this.stackTop - 2)] -= this.intStack[(this.stackTop - 1)];
      this.stackTop -= 2;
      this.objectStack[this.stackTop] = null;
      return 0;

    case 41:
      this.objectStack[this.stackTop] = null;
      this.stackTop += 1;
      return 0;

    case 23:
      this.intStack[this.stackTop] = this.intStack[(this.stackTop - 1)];
      this.stackTop += 1;
      this.intStack[this.stackTop] = 128;
      this.stackTop += 1;
      this.stackTop -= 1;
      // Net effect is to push top % 128, so 300 becomes 300, 44.
      this.intStack[(this.stackTop - 1)] %= this.intStack[this.stackTop];
      return 0;

    case 26:
      this.intStack[this.stackTop] = 128;
      // Java's % keeps the dividend's sign, so -5 stays -5.
      this.intStack[(this.stackTop - 1)] %= this.intStack[this.stackTop];
      return 0;

    case 17:
      this.stackTop -= 1;
      this.intResult = (this.intStack[this.stackTop] != 0 ? 1 : 0);
      return 0;

    case 6:
      this.objectStack[this.stackTop] = this.objectStack[(this.stackTop - 1)];
      this.stackTop += 1;
      return 0;

    case 16:
      this.intStack[this.stackTop] = 2;
      this.intStack[(this.stackTop - 1)] %= this.intStack[this.stackTop];
      return 0;

    case 15:
      // Second %= top, then pop, so 17, 5 becomes 2.
      this.intStack[(this.stackTop - 2)] %= this.intStack[(this.stackTop - 1)];
      this.stackTop -= 1;
      return 0;

    case 12:
      this.intStack[this.stackTop] = 35;
      this.intStack[(this.stackTop - 1)] += this.intStack[this.stackTop];
      this.intStack[this.stackTop] = this.intStack[(this.stackTop - 1)];
      this.stackTop += 1;
      return 0;

    case 38:
      // Adds the top into the second and pops, so 3, 4 becomes 7.
      this.intStack[(this.stackTop - 2)] += this.intStack[(this.stackTop - 1)];
      this.stackTop -= 1;
      return 0;

    case 33:
      // Clears every used slot, including slots 4 to 6 when they lie below stackTop, after which
      // cases 4, 7, 34 and 40 push null.
      for (this.stackTop -= 1; this.stackTop >= 0; this.stackTop -= 1)
        this.objectStack[this.stackTop] = null;
      this.stackTop = 1;
      this.objectStack[0] = this.input;
      return 0;

    case 36:
      this.intStack[this.stackTop] = 73;
      this.intStack[(this.stackTop - 1)] += this.intStack[this.stackTop];
      this.intStack[this.stackTop] = this.intStack[(this.stackTop - 1)];
      this.stackTop += 1;
      return 0;

    case 35:
      return 0;

    case 1:
      // Drops count slots and points the cursor at the first of them, so later reads return them
      // in push order. For example, stackTop 5 with count 2 gives stackTop 3, and the reads come
      // from slots 3 and then 4.
      this.stackTop -= this.count;
      this.programCounter = this.stackTop;
      return 0;

    case 40:
      this.objectStack[this.stackTop] = this.objectStack[4];
      this.stackTop += 1;
      this.objectStack[this.stackTop] = this.objectStack[5];
      this.stackTop += 1;
      return 0;

    case 4:
      this.objectStack[this.stackTop] = this.objectStack[4];
      this.stackTop += 1;
      return 0;

    case 2:
      Object localObject1 = this.objectStack[this.programCounter];
      this.objectStack[this.programCounter] = null;
      this.programCounter += 1;
      this.result = localObject1;
      return 0;

    case 7:
      this.objectStack[this.stackTop] = this.objectStack[5];
      this.stackTop += 1;
      return 0;

    case 19:
      // Adds the top into the second, overwrites the top with the sum and pushes 128, so 3, 4
      // becomes 7, 7, 128.
      this.intStack[(this.stackTop - 2)] += this.intStack[(this.stackTop - 1)];
      this.intStack[(this.stackTop - 1)] = this.intStack[(this.stackTop - 2)];
      this.intStack[this.stackTop] = 128;
      this.stackTop += 1;
      return 0;

    case 10:
      this.intStack[this.stackTop] = 2;
      this.stackTop += 1;
      this.intStack[this.stackTop] = 2;
      this.stackTop += 1;
      this.stackTop -= 1;
      // Pushes 2, then computes 2 % 2, so the net effect is to push 0.
      this.intStack[(this.stackTop - 1)] %= this.intStack[this.stackTop];
      return 0;

    case 8:
      this.stackTop -= 1;
      this.objectStack[this.stackTop] = null;
      return 0;
    }
    // Unknown opcodes are handed back to the caller
    return paramInt;
  }

  public PinJobStatePinEntering(Object paramObject1, Object paramObject2, Object paramObject3)
  {
    // Object pushes to slots 4 to 6 overwrite these arguments.
    this.objectStack[4] = paramObject1;
    this.objectStack[5] = paramObject2;
    this.objectStack[6] = paramObject3;
    this.stackTop = 0;
    this.programCounter = -1;
  }
}
