/*
 * Interprets opcodes one per call. Before a call the caller loads intScratch or inputObject, and
 * after it the caller reads resultInt or resultObject. The int and object arrays share a single
 * stackPointer, so a value pushed to one array also claims that index in the other. The opcodes
 * that pop an object clear the slot they leave to null, while an int pop leaves the old number in
 * place. Opcode 1 has to run before opcodes 2 and 12, because the frame index starts at -1.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: each call of {@link #executeOpcode(int)} runs one instruction.
 * Slots 5 to 9 of the object stack double as registers.
 */
public class getSchemereader_release {
  /**
   * Set by opcodes 2 and 29 to an object taken from the frame or from the top of the stack.
   */
  public Object resultObject;
  /**
   * Opcodes 5, 18, 19 and 26 store a test outcome here as 1 or 0, while opcodes 12 and 17 copy an
   * int into it unchanged.
   */
  public int resultInt;
  public float resultFloat;
  public long resultLong;
  public double resultDouble;
  /**
   * Pushed by opcode 6, and placed at index 0 by the reset in opcode 49.
   */
  public Object inputObject;
  /**
   * Read by opcode 1 as the number of entries to drop and by opcode 3 as the int to push.
   */
  public int intScratch;
  public float floatScratch;
  public long longScratch;
  public double doubleScratch;
  /**
   * Each array holds ten entries, so a push at index 10 or a pop below 0 throws
   * ArrayIndexOutOfBoundsException.
   */
  private final int[] intStack = new int[10];
  private final long[] longStack = new long[10];
  private final float[] floatStack = new float[10];
  private final double[] doubleStack = new double[10];
  private final Object[] objectStack = new Object[10];
  /**
   * Index of the next free entry, shared by every array, including the object slots 5 to 9 that
   * serve as registers.
   */
  private int stackPointer;
  /**
   * Read position for opcodes 2 and 12, which each advance it by one; only opcode 1 sets it, and
   * it starts at -1.
   */
  private int framePointer;

  /** Runs one instruction; returns 0, or the opcode itself if it is unknown. */
  public int executeOpcode(int opcode) {
    switch (opcode) {
      case 1: {
        // Drops intScratch entries and starts the frame at the new top, so with stackPointer 5 and
        // intScratch 3 both become 2, and the next opcode 12 reads intStack[2].
        stackPointer -= intScratch;
        framePointer = stackPointer;
        return 0;
      }
      case 2: {
        resultObject = objectStack[framePointer];
        // Clears the slot it read, so the array keeps no reference to the returned object.
        objectStack[framePointer++] = null;
        return 0;
      }
      case 3: {
        intStack[stackPointer++] = intScratch;
        return 0;
      }
      case 4: {
        objectStack[stackPointer++] = objectStack[7];
        return 0;
      }
      case 5: {
        // Pops an int and turns it into 1 when it is nonzero and 0 otherwise.
        resultInt = intStack[--stackPointer] != 0 ? 1 : 0;
        return 0;
      }
      case 6: {
        objectStack[stackPointer++] = inputObject;
        return 0;
      }
      case 7: {
        // Copies the top object one slot up, moves that copy into register 8 and clears the spare
        // slot. The net effect stores the top in slot 8 without popping it, and stackPointer ends
        // where it started.
        objectStack[stackPointer] = objectStack[stackPointer++ - 1];
        --stackPointer;
        objectStack[8] = objectStack[stackPointer];
        objectStack[stackPointer] = null;
        return 0;
      }
      case 8: {
        stackPointer--;
        // Pops the top int and ANDs it into the one below, so 6 and 3 leave 2.
        intStack[stackPointer - 1] &= intStack[stackPointer];
        return 0;
      }
      case 9: {
        objectStack[stackPointer++] = objectStack[8];
        return 0;
      }
      case 10: {
        objectStack[stackPointer] = objectStack[stackPointer - 1];
        stackPointer++;
        return 0;
      }
      case 11: {
        stackPointer--;
        // Subtracts the top from the entry below it, so 7 then 3 leaves 4.
        intStack[stackPointer - 1] =
            intStack[stackPointer - 1] - intStack[stackPointer];
        return 0;
      }
      case 12: {
        // Unlike opcode 2, this leaves the frame slot's value in place.
        resultInt = intStack[framePointer++];
        return 0;
      }
      case 13: {
        objectStack[stackPointer++] = objectStack[5];
        return 0;
      }
      case 14: {
        --stackPointer;
        objectStack[8] = objectStack[stackPointer];
        objectStack[stackPointer] = null;
        return 0;
      }
      case 15: {
        --stackPointer;
        objectStack[7] = objectStack[stackPointer];
        objectStack[stackPointer] = null;
        return 0;
      }
      case 16: {
        --stackPointer;
        objectStack[9] = objectStack[stackPointer];
        objectStack[stackPointer] = null;
        // The top object has just been saved in register 9, so this puts register 8 in its place,
        // swapping the value on top for slot 8.
        objectStack[stackPointer++] = objectStack[8];
        return 0;
      }
      case 17: {
        --stackPointer;
        resultInt = intStack[stackPointer];
        return 0;
      }
      case 18: {
        --stackPointer;
        resultInt = objectStack[stackPointer] == null ? 0 : 1;
        objectStack[stackPointer] = null;
        return 0;
      }
      case 19: {
        resultInt = intStack[--stackPointer] == 0 ? 1 : 0;
        return 0;
      }
      case 20: {
        objectStack[stackPointer++] = objectStack[6];
        return 0;
      }
      case 21: {
        objectStack[--stackPointer] = null;
        return 0;
      }
      case 22: {
        objectStack[stackPointer++] = objectStack[6];
        objectStack[stackPointer++] = objectStack[8];
        return 0;
      }
      case 23: {
        objectStack[stackPointer++] = objectStack[8];
        objectStack[stackPointer++] = objectStack[6];
        return 0;
      }
      case 24: {
        objectStack[stackPointer++] = objectStack[8];
        // The int goes at the index after the object, so the two values occupy separate indices.
        intStack[stackPointer++] = 1;
        return 0;
      }
      case 25: {
        objectStack[stackPointer++] = objectStack[9];
        return 0;
      }
      case 26: {
        stackPointer -= 2;
        Object first = objectStack[stackPointer];
        objectStack[stackPointer] = null;
        Object second = objectStack[stackPointer + 1];
        objectStack[stackPointer + 1] = null;
        // Compares by reference identity, not equals, so two distinct but equal strings give 0.
        resultInt = first == second ? 1 : 0;
        return 0;
      }
      case 27: {
        --stackPointer;
        objectStack[6] = objectStack[stackPointer];
        objectStack[stackPointer] = null;
        return 0;
      }
      case 28: {
        --stackPointer;
        objectStack[5] = objectStack[stackPointer];
        objectStack[stackPointer] = null;
        return 0;
      }
      case 29: {
        // Clears the top object but leaves stackPointer unchanged, so the emptied slot still
        // counts as on the stack.
        resultObject = objectStack[stackPointer - 1];
        objectStack[stackPointer - 1] = null;
        return 0;
      }
      case 30: {
        // Pushes 2 twice and reduces them with %, so the net effect is a single 0 pushed.
        intStack[stackPointer++] = 2;
        intStack[stackPointer++] = 2;
        stackPointer--;
        intStack[stackPointer - 1] %= intStack[stackPointer];
        return 0;
      } case 31: {
      // no-op
      return 0;
    } case 32: {
      intStack[stackPointer++] = 2;
      return 0;
    } case 33: {
      intStack[stackPointer++] = 2;
      stackPointer--;
      // Java's % keeps the sign of the dividend, so 7 gives 1 and -7 gives -1.
      intStack[stackPointer - 1] =
          intStack[stackPointer - 1] % intStack[stackPointer];
      return 0;
    } case 34: {
      intStack[stackPointer++] = 125;
      stackPointer--;
      // Adds 125 to the top and duplicates the sum, so 3 becomes 128, 128.
      intStack[stackPointer - 1] = intStack[stackPointer - 1] +
          intStack[stackPointer];
      intStack[stackPointer] = intStack[stackPointer - 1];
      stackPointer++;
      return 0;
    } case 35: {
      intStack[stackPointer++] = 128;
      stackPointer--;
      intStack[stackPointer - 1] = intStack[stackPointer - 1] %
          intStack[stackPointer];
      return 0;
    } case 36: {
      stackPointer--;
      intStack[stackPointer - 1] %= intStack[stackPointer];
      return 0;
    } case 37: {
      objectStack[stackPointer++] = null;
      return 0;
    } case 38: {
      intStack[stackPointer++] = 87;
      return 0;
    } case 39: {
      stackPointer--;
      intStack[stackPointer - 1] += intStack[stackPointer];
      return 0;
    } case 40: {
      // Duplicates the top and reduces the copy modulo 128, so 300 becomes 300, 44.
      intStack[stackPointer] = intStack[stackPointer - 1];
      stackPointer++;
      intStack[stackPointer++] = 128;
      stackPointer--;
      intStack[stackPointer - 1] = intStack[stackPointer - 1] %
          intStack[stackPointer];
      return 0;
    } case 41: {
      intStack[stackPointer++] = 99;
      return 0;
    } case 42: {
      // Adds the top two, duplicates the sum and pushes 128, so 3, 4 becomes 7, 7, 128.
      stackPointer--;
      intStack[stackPointer - 1] += intStack[stackPointer];
      intStack[stackPointer] = intStack[stackPointer - 1];
      stackPointer++;
      intStack[stackPointer++] = 128;
      return 0;
    } case 43: {
      intStack[stackPointer++] = 7;
      return 0;
    } case 44: {
      intStack[stackPointer++] = 19;
      return 0;
    } case 45: {
      intStack[stackPointer++] = 31;
      return 0;
    } case 46: {
      intStack[stackPointer++] = 48;
      return 0;
    } case 47: {
      intStack[stackPointer++] = 0;
      return 0;
    } case 48: {
      intStack[stackPointer++] = 1;
      return 0;
    } case 49: {
      // Clears every object entry below stackPointer, which includes the register slots 5 to 9
      // when the pointer is above them. The int array is not cleared.
      for (int index = stackPointer - 1; index >= 0; index--) {
        objectStack[index] = null;
      }
      // Restarts the stack with inputObject as its only entry.
      stackPointer = 1;
      objectStack[0] = inputObject;
      return 0;
    } case 50: {
      intStack[stackPointer++] = 2;
      stackPointer--;
      intStack[stackPointer - 1] =
          intStack[stackPointer - 1] % intStack[stackPointer];
      // The remainder on top is then popped and the object entry at that index cleared, so the
      // opcode as a whole removes the top entry.
      objectStack[--stackPointer] = null;
      return 0;
    } case 51: {
      intStack[stackPointer++] = 3;
      return 0;
    } case 52: {
      objectStack[stackPointer++] = objectStack[5];
      objectStack[stackPointer++] = objectStack[6];
      return 0;
    } case 53: {
      intStack[stackPointer++] = 91;
      intStack[stackPointer++] = 0;
      stackPointer--;
      intStack[stackPointer - 1] = intStack[stackPointer - 1] /
          intStack[stackPointer];
      return 0;
    } default:
      return opcode;
    }
  }

  /**
   * The three arguments become registers 5, 6 and 7, and registers 8 and 9 start null.
   */
  public getSchemereader_release(Object slot5, Object slot6, Object slot7) {
    objectStack[5] = slot5;
    objectStack[6] = slot6;
    objectStack[7] = slot7;
    stackPointer = 0;
    framePointer = -1;
  }

}
