/*
 * Interprets integer opcodes one at a time against a small set of typed stacks, leaving results in
 * public fields for the caller to read. The constructor places two objects in fixed object slots
 * 10 and 11. Each call to execute then pushes, pops or combines values. The int, long, float,
 * double and object arrays share one stackTop index, so slot n means the same position in every
 * array, and one opcode may read an int and an object from neighbouring slots. The caller sets
 * operand before opcodes 3 and 7, and input before 2 and 34, then reads accumulator, floatResult
 * or returnValue afterwards.
 */
package io.weldaria.softpos.trustsdk.vm;

/**
 * State persists across execute calls, so one instance carries a whole opcode sequence; there is
 * no reset besides opcode 34, which only resets the object stack.
 */
public class StackMachine {

  /**
   * Receives int results: popped or peeked values (6, 25, 32) and 0/1 flags from the tests in 8,
   * 22 and 62.
   */
  public int accumulator;
  /**
   * Pushed onto the float stack by opcode 86.
   */
  public float floatConst;
  /**
   * Set by opcode 95 from the slot at readPointer.
   */
  public float floatResult;
  public long spareLong;
  public long spareLong2;
  /**
   * Read by opcode 3 as the number of slots to drop and by opcode 7 as an immediate to push.
   */
  public int operand;
  public double spareDouble;
  public double spareDouble2;
  /**
   * Pushed by opcodes 2 and 34; opcode 34 also makes it the only live object.
   */
  public Object input;
  /**
   * Written by opcodes 4 and 29, which also null the slot they take it from.
   */
  public Object returnValue;

  /**
   * Fourteen slots per type; the fixed slots (object 10 to 12, int 11 to 13) live inside the same
   * arrays, so a stack that grows past index 9 overwrites them, and one past 13 throws
   * ArrayIndexOutOfBoundsException.
   */
  private final int intStack[] = new int[14];
  private final long longStack[] = new long[14];
  private final float floatStack[] = new float[14];
  private final double doubleStack[] = new double[14];
  private final Object objectStack[] = new Object[14];
  /**
   * Index of the next free slot; several opcodes write a scratch value at intStack[stackTop]
   * without moving it, so that slot's content is not meaningful afterwards.
   */
  private int stackTop;
  /**
   * Starts at -1, so opcodes 4, 6 and 95 throw until opcode 3 has set it to a real slot.
   */
  private int readPointer;

  public StackMachine(Object input1, Object input2) {
    // Object slots 10 and 11 act as two fixed inputs that opcodes 1, 23, 35, 48, 61 and 92 copy
    // onto the stack.
    objectStack[10] = input1;
    objectStack[11] = input2;

    stackTop = 0;
    readPointer = -1;
  }

  // Runs one opcode on the stacks; returns 0 when the opcode is known, else the opcode itself.
  public int execute(int instruction) {
    switch (instruction) {
      case 1: {
        Object obj = objectStack[11];
        objectStack[stackTop++] = obj;
        return 0;
      }
      case 2: {
        objectStack[stackTop++] = input;
        return 0;
      }
      case 3: {
        // Drops operand slots and points readPointer at the first dropped one, so opcodes 4, 6 and
        // 95 can then read them in push order; e.g. stackTop 5 and operand 2 give stackTop 3 and
        // readPointer 3.
        readPointer = (stackTop -= operand);
        return 0;
      }
      case 4: {
        Object obj = objectStack[readPointer];
        objectStack[readPointer++] = null;
        returnValue = obj;
        return 0;
      }
      case 5: {
        intStack[stackTop++] = 1;
        return 0;
      }
      case 6: {
        accumulator = intStack[readPointer++];
        return 0;
      }
      case 7: {
        intStack[stackTop++] = operand;
        return 0;
      }
      case 8: {
        int v1 = intStack[--stackTop];
        // Pushes 0 when the popped int is 0, else 1; opcode 22 is the inverse.
        int cmp = v1 == 0 ? 0 : 1;
        accumulator = cmp;
        return 0;
      }
      case 9: {
        objectStack[stackTop++] = null;
        return 0;
      }
      case 10: {
        intStack[stackTop++] = 3;
        return 0;
      }
      case 11: {
        objectStack[--stackTop] = null;
        return 0;
      }
      case 12: {
        intStack[stackTop++] = 2;
        intStack[stackTop++] = 2;
        return 0;
      }
      case 13: {
        // Pops the divisor and replaces the new top with the remainder; Java % keeps the
        // dividend's sign, so -7 % 3 leaves -1.
        int v1 = intStack[stackTop - 1];
        stackTop--;
        intStack[stackTop - 1] %= v1;
        return 0;
      }
      case 14: {
        // No case body returns here; the final return 0 still reports the opcode as known.
        break;
      }
      case 15: {
        // Adds 101 to the top using the free slot as scratch, then duplicates it; e.g. 27 becomes
        // 128, 128.
        intStack[stackTop] = 101;
        intStack[stackTop - 1] += intStack[stackTop];
        intStack[stackTop] = intStack[stackTop - 1];
        stackTop++;
        break;
      }
      case 16: {
        intStack[stackTop++] = 128;
        return 0;
      }
      case 17: {
        // Reduces the top modulo 2 in place without changing stackTop.
        intStack[stackTop] = 2;
        intStack[stackTop - 1] %= intStack[stackTop];
        return 0;
      }
      case 18: {
        intStack[stackTop] = 9;
        intStack[stackTop - 1] += intStack[stackTop];
        return 0;
      }
      case 19: {
        intStack[stackTop] = intStack[stackTop - 1];
        stackTop++;
        return 0;
      }
      case 20: {
        intStack[stackTop] = 128;
        intStack[stackTop - 1] %= intStack[stackTop];
        return 0;
      }
      case 21: {
        intStack[stackTop++] = 2;
        return 0;
      }
      case 22: {
        int v1 = intStack[--stackTop];
        int cmp = v1 != 0 ? 0 : 1;
        accumulator = cmp;
        return 0;
      }
      case 23: {
        Object obj = objectStack[10];
        objectStack[stackTop++] = obj;
        return 0;
      }
      case 24: {
        intStack[stackTop++] = 2;
        // Net effect is one pushed 0, since 2 % 2 is 0.
        intStack[stackTop++] = 2;
        stackTop--;
        intStack[stackTop - 1] %= intStack[stackTop];
        return 0;
      }
      case 25: {
        // Peeks: the top stays on the stack, unlike opcode 32.
        accumulator = intStack[stackTop - 1];
        return 0;
      }
      case 26: {
        intStack[stackTop] = 125;
        intStack[stackTop - 1] += intStack[stackTop];
        intStack[stackTop] = intStack[stackTop - 1];
        stackTop++;
        return 0;
      }
      case 27: {
        intStack[stackTop++] = 7;
        return 0;
      }
      case 28: {
        // Pops and adds into the new top; the left index is evaluated before the right side, so
        // intStack[stackTop] there reads the slot just popped.
        intStack[--stackTop - 1] += intStack[stackTop];
        return 0;
      }
      case 29: {
        // Moves the top object into returnValue and nulls it, but stackTop is left where it was.
        Object obj = objectStack[stackTop - 1];
        objectStack[stackTop - 1] = null;
        returnValue = obj;
        return 0;
      }
      case 30: {
        intStack[stackTop++] = 11;
        intStack[stackTop++] = 0;
        return 0;
      }
      case 31: {
        int v1 = intStack[stackTop - 1];
        stackTop--;
        intStack[stackTop - 1] /= v1;
        return 0;
      }
      case 32: {
        accumulator = intStack[--stackTop];
        return 0;
      }
      case 33: {
        intStack[stackTop++] = 0;
        return 0;
      }
      case 34: {
        // Nulls every object slot below stackTop, then keeps only input at slot 0; slots at or
        // above the old stackTop, including 10 to 12, are not touched.
        for (int index = stackTop - 1; index >= 0; index--) {
          objectStack[index] = null;
        }
        objectStack[0] = input;
        stackTop = 1;
        return 0;
      }
      case 35: {
        Object obj1 = objectStack[10];
        objectStack[stackTop++] = obj1;
        Object obj2 = objectStack[11];
        objectStack[stackTop++] = obj2;
        return 0;
      }
      case 36: {
        intStack[stackTop] = 45;
        intStack[stackTop - 1] += intStack[stackTop];
        return 0;
      }
      case 37: {
        intStack[stackTop] = intStack[stackTop - 1];
        stackTop++;
        intStack[stackTop++] = 128;
        return 0;
      }
      case 38: {
        intStack[stackTop++] = 3;
        intStack[stackTop++] = 0;
        return 0;
      }
      case 39: {
        // Integer division of the next slot by the popped top, then one more slot is dropped and
        // its object entry cleared.
        int v1 = intStack[stackTop - 1];
        stackTop--;
        intStack[stackTop - 1] /= v1;
        objectStack[--stackTop] = null;
        return 0;
      }
      case 40: {
        intStack[stackTop++] = 107;
        return 0;
      }
      case 41: {
        intStack[--stackTop - 1] += intStack[stackTop];
        intStack[stackTop] = intStack[stackTop - 1];
        stackTop++;
        intStack[stackTop++] = 128;
        return 0;
      }
      case 42: {
        intStack[stackTop++] = 35;
        return 0;
      }
      case 43: {
        intStack[stackTop++] = 78;
        return 0;
      }
      case 44: {
        // Copies the top object into slot 12 while leaving it on the stack, then pushes an int 0
        // in the next slot.
        Object obj = objectStack[stackTop - 1];
        objectStack[stackTop++] = obj;
        obj = objectStack[--stackTop];
        objectStack[stackTop] = null;
        objectStack[12] = obj;
        intStack[stackTop++] = 0;
        return 0;
      }
      case 45: {
        Object obj = objectStack[stackTop - 1];
        objectStack[stackTop++] = obj;
        return 0;
      }
      case 46: {
        // Consumes three slots from base = stackTop - 3: an Object[] in objectStack[base], an
        // index in intStack[base+1] and a value in objectStack[base+2]. It stores the value, then
        // leaves object slot 12 as the single result at base. A non-array at base throws
        // ClassCastException.
        stackTop -= 3;
        Object obj2 = objectStack[stackTop];
        objectStack[stackTop] = null;
        Object[] objArr = (Object[]) obj2;
        int index = intStack[stackTop + 1];
        Object obj = objectStack[stackTop + 2];
        objectStack[stackTop + 2] = null;
        objArr[index] = obj;
        stackTop++;
        objectStack[stackTop - 1] = objectStack[12];
        return 0;
      }
      case 47: {
        // Same three-slot array store as opcode 46, but nothing is pushed back.
        stackTop -= 3;
        Object obj2 = objectStack[stackTop];
        objectStack[stackTop] = null;
        Object[] objArr = (Object[]) obj2;
        int index = intStack[stackTop + 1];
        Object obj = objectStack[stackTop + 2];
        objectStack[stackTop + 2] = null;
        objArr[index] = obj;
        return 0;
      }
      case 48: {
        // Pushes object slot 12, an int 2 and object slot 10 in that order, one slot each.
        Object obj = objectStack[12];
        objectStack[stackTop++] = obj;
        intStack[stackTop++] = 2;
        obj = objectStack[10];
        objectStack[stackTop++] = obj;
        return 0;
      }
      case 49: {
        Object obj = objectStack[12];
        objectStack[stackTop++] = obj;
        return 0;
      }
      case 50: {
        // Like opcode 44, it saves the top object into slot 12 without popping, but pushes nothing
        // after.
        Object obj = objectStack[stackTop - 1];
        objectStack[stackTop++] = obj;
        obj = objectStack[--stackTop];
        objectStack[stackTop] = null;
        objectStack[12] = obj;
        return 0;
      }
      case 51: {
        Object obj = objectStack[--stackTop];
        objectStack[stackTop] = null;
        objectStack[12] = obj;
        return 0;
      }
      case 52: {
        // Modulo as in opcode 13, then drops one more slot, so the remainder lies above the new
        // top.
        int v1 = intStack[stackTop - 1];
        stackTop--;
        intStack[stackTop - 1] %= v1;
        objectStack[--stackTop] = null;
        return 0;
      }
      case 53: {
        intStack[stackTop] = 69;
        intStack[stackTop - 1] += intStack[stackTop];
        intStack[stackTop] = intStack[stackTop - 1];
        stackTop++;
        return 0;
      }
      case 54: {
        intStack[stackTop] = 61;
        intStack[stackTop - 1] += intStack[stackTop];
        return 0;
      }
      case 55: {
        intStack[stackTop++] = 15;
        return 0;
      }
      case 56: {
        intStack[stackTop++] = 47;
        return 0;
      }
      case 57: {
        intStack[stackTop++] = 72;
        return 0;
      }
      case 58: {
        intStack[stackTop++] = 43;
        return 0;
      }
      case 59: {
        intStack[stackTop++] = 63;
        return 0;
      }
      case 60: {
        intStack[stackTop++] = 41;
        return 0;
      }
      case 61: {
        // Pushes object slot 11 and then an int 1 in the next slot.
        Object obj = objectStack[11];
        objectStack[stackTop++] = obj;
        intStack[stackTop++] = 1;
        return 0;
      }
      case 62: {
        // Compares the top two ints and pops both; accumulator becomes 0 when equal, 1 otherwise.
        int v1 = intStack[stackTop - 1];
        int v2 = intStack[stackTop - 2];
        int cmp = v2 == v1 ? 0 : 1;
        accumulator = cmp;
        stackTop -= 2;
        return 0;
      }
      case 63: {
        // Int slot 11 works as a local variable: 63 pops into it, 64 and 71 set it to 1, and 65
        // pushes it back.
        int v1 = intStack[--stackTop];
        intStack[11] = v1;
        return 0;
      }
      case 64: {
        // Drops one object slot, then stores 1 in int slot 11 via a push and pop, so stackTop ends
        // one lower than it started.
        objectStack[--stackTop] = null;
        intStack[stackTop++] = 1;
        intStack[11] = intStack[--stackTop];
        return 0;
      }
      case 65: {
        intStack[stackTop++] = intStack[11];
        return 0;
      }
      case 66: {
        intStack[stackTop++] = 53;
        return 0;
      }
      case 67: {
        // Adds the popped top into the new top, then duplicates that sum.
        intStack[--stackTop - 1] += intStack[stackTop];
        intStack[stackTop] = intStack[stackTop - 1];
        stackTop++;
        return 0;
      }
      case 68: {
        intStack[stackTop++] = 5;
        return 0;
      }
      case 69: {
        // Unsigned right shift by the popped count, which Java masks to its low 5 bits; e.g. -8
        // >>> 28 gives 15. One more slot is then dropped.
        int v1 = intStack[--stackTop];
        int value = intStack[stackTop - 1];
        intStack[stackTop - 1] = value >>> v1;
        objectStack[--stackTop] = null;
        return 0;
      }
      case 70: {
        intStack[stackTop++] = 115;
        return 0;
      }
      case 71: {
        intStack[stackTop++] = 1;
        intStack[11] = intStack[--stackTop];
        return 0;
      }
      case 72: {
        // Duplicates the top and reduces the copy modulo 128, keeping the original below; e.g. 300
        // becomes 300, 44.
        intStack[stackTop] = intStack[stackTop - 1];
        stackTop++;
        intStack[stackTop] = 128;
        intStack[stackTop - 1] %= intStack[stackTop];
        return 0;
      }
      case 73: {
        intStack[stackTop++] = 3;
        intStack[stackTop++] = 5;
        return 0;
      }
      case 74: {
        // Adds the popped top into the next slot, then drops that slot too, so only the slot below
        // remains live.
        int v1 = intStack[--stackTop];
        intStack[stackTop - 1] += v1;
        objectStack[--stackTop] = null;
        return 0;
      }
      case 75: {
        intStack[stackTop++] = 81;
        return 0;
      }
      case 76: {
        intStack[stackTop] = 97;
        intStack[stackTop - 1] += intStack[stackTop];
        intStack[stackTop] = intStack[stackTop - 1];
        stackTop++;
        return 0;
      }
      case 77: {
        intStack[stackTop++] = 45;
        return 0;
      }
      case 78: {
        intStack[stackTop++] = 55;
        return 0;
      }
      case 79: {
        intStack[stackTop++] = 13;
        return 0;
      }
      case 80: {
        intStack[stackTop] = 11;
        intStack[stackTop - 1] += intStack[stackTop];
        return 0;
      }
      case 81: {
        // Net one push: 5 >>> 2 leaves 1 on top.
        intStack[stackTop++] = 5;
        intStack[stackTop++] = 2;
        stackTop--;
        intStack[stackTop - 1] >>>= intStack[stackTop];
        return 0;
      }
      case 82: {
        intStack[stackTop] = 5;
        intStack[stackTop - 1] += intStack[stackTop];
        intStack[stackTop] = intStack[stackTop - 1];
        stackTop++;
        return 0;
      }
      case 83: {
        intStack[stackTop++] = 70;
        return 0;
      }
      case 84: {
        intStack[stackTop++] = 82;
        return 0;
      }
      case 85: {
        intStack[stackTop++] = 25151;
        return 0;
      }
      case 86: {
        floatStack[stackTop++] = floatConst;
        return 0;
      }
      case 87: {
        floatStack[stackTop++] = 0.0f;
        return 0;
      }
      case 88: {
        // Pops two floats and pushes 1, 0 or -1 as an int in the same slot numbering; if either is
        // NaN both tests fail and -1 is pushed.
        float v2 = floatStack[--stackTop];
        float v1 = floatStack[--stackTop];
        intStack[stackTop++] = v1 > v2 ? 1 : v1 == v2 ? 0 : -1;
        return 0;
      }
      case 89: {
        // Keeps the low 16 bits as an unsigned value; e.g. -1 becomes 65535.
        intStack[stackTop - 1] = (char) intStack[stackTop - 1];
        return 0;
      }
      case 90: {
        intStack[stackTop++] = -1;
        return 0;
      }
      case 91: {
        // Replaces the second value with second minus top and pops; index stackTop - 2 is
        // evaluated before the decrement, so 10, 3 becomes 7.
        intStack[stackTop - 2] -= intStack[--stackTop];
        return 0;
      }
      case 92: {
        // Pops the top object into slot 12, then pushes object slot 11 in its place.
        Object obj = objectStack[--stackTop];
        objectStack[stackTop] = null;
        objectStack[12] = obj;
        obj = objectStack[11];
        objectStack[stackTop++] = obj;
        return 0;
      }
      case 93: {
        intStack[stackTop++] = 17109;
        return 0;
      }
      case 94: {
        intStack[stackTop++] = 0;
        floatStack[stackTop++] = 0.0f;
        return 0;
      }
      case 95: {
        float f = floatStack[readPointer++];
        floatResult = f;
        return 0;
      }
      case 96: {
        // Float compare as in opcode 88, then that -1/0/1 is added to the int below and the sum is
        // masked to 16 bits; e.g. 0 plus -1 becomes 65535.
        float v2 = floatStack[--stackTop];
        float v1 = floatStack[--stackTop];
        intStack[stackTop++] = v1 > v2 ? 1 : v1 == v2 ? 0 : -1;
        stackTop--;
        intStack[stackTop - 1] += intStack[stackTop];
        intStack[stackTop - 1] = (char) intStack[stackTop - 1];
        return 0;
      }
      case 97: {
        intStack[stackTop++] = 8;
        return 0;
      }
      case 98: {
        int v1 = intStack[--stackTop];
        // Arithmetic right shift, so negative values stay negative; the popped count is masked to
        // 5 bits.
        intStack[stackTop - 1] = intStack[stackTop - 1] >> v1;
        return 0;
      }
      case 99: {
        intStack[stackTop++] = 31892;
        return 0;
      }
      case 100: {
        // Shifts the top right by 8, pops it and subtracts it from the slot below; e.g. 10, 512
        // becomes 8.
        intStack[stackTop] = 8;
        intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
        stackTop--;
        intStack[stackTop - 1] -= intStack[stackTop];
        return 0;
      }
      case 101: {
        // Narrows the top to a signed byte before subtracting it from the slot below; e.g. 200
        // becomes -56, so 10, 200 gives 66.
        intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
        intStack[stackTop - 2] -= intStack[--stackTop];
        return 0;
      }
      case 102: {
        // Pops into int slot 11, then pushes object slot 12 in the freed slot; opcode 106 does the
        // same with int slot 13.
        int v1 = intStack[--stackTop];
        intStack[11] = v1;
        objectStack[stackTop++] = objectStack[12];
        return 0;
      }
      case 103: {
        intStack[stackTop++] = 16;
        return 0;
      }
      case 104: {
        int v1 = intStack[--stackTop];
        intStack[stackTop - 1] >>= v1;
        intStack[stackTop - 1] = (char) intStack[stackTop - 1];
        return 0;
      }
      case 105: {
        intStack[stackTop++] = 0;
        intStack[stackTop++] = 0;
        intStack[stackTop++] = 0;
        return 0;
      }
      case 106: {
        int v1 = intStack[--stackTop];
        intStack[13] = v1;
        objectStack[stackTop++] = objectStack[12];
        return 0;
      }
      case 107: {
        intStack[stackTop++] = intStack[13];
        return 0;
      }
      case 108: {
        // Int slot 12 is a second local variable: 108 pops into it, 109 sets it to 1, and 110
        // pushes it.
        int v1 = intStack[--stackTop];
        intStack[12] = v1;
        return 0;
      }
      case 109: {
        objectStack[--stackTop] = null;
        intStack[stackTop++] = 1;
        intStack[12] = intStack[--stackTop];
        return 0;
      }
      case 110: {
        intStack[stackTop++] = intStack[12];
        return 0;
      }
      case 111: {
        // Top modulo 2, after which that slot is dropped and its object entry cleared.
        intStack[stackTop] = 2;
        intStack[stackTop - 1] %= intStack[stackTop];
        objectStack[--stackTop] = null;
        return 0;
      }
      case 112: {
        intStack[stackTop] = 121;
        intStack[stackTop - 1] += intStack[stackTop];
        intStack[stackTop] = intStack[stackTop - 1];
        stackTop++;
        return 0;
      }
      case 113: {
        intStack[stackTop] = 29;
        intStack[stackTop - 1] += intStack[stackTop];
        intStack[stackTop] = intStack[stackTop - 1];
        stackTop++;
        return 0;
      }
      case 114: {
        intStack[stackTop++] = 97;
        return 0;
      }
      case 115: {
        intStack[stackTop++] = 54;
        return 0;
      }
      case 116: {
        intStack[stackTop] = 53;
        intStack[stackTop - 1] += intStack[stackTop];
        return 0;
      }
      case 117: {
        // Pushes 85 and 0, then divides the first by the second and pops it, leaving one slot.
        intStack[stackTop++] = 85;
        intStack[stackTop++] = 0;
        stackTop--;
        intStack[stackTop - 1] /= intStack[stackTop];
        return 0;
      }
      case 118: {
        intStack[stackTop++] = 2;
        return 0;
      }
      case 119: {
        intStack[stackTop++] = 60;
        return 0;
      }
      // Unknown opcodes change no state and are handed back so the caller can tell them apart from
      // 0.
      default:
        return instruction;
    }
    return 0;
  }
}
