/*
 * Runs one instruction at a time for a small stack machine: the caller sets the public inputs,
 * calls execute with an opcode number, and reads the public registers afterwards. One stack
 * pointer indexes five parallel typed arrays, so an int push and an object push at the same depth
 * use the same slot index; the opcodes here touch only the int and object arrays. Constructor
 * arguments sit in fixed high slots (4 to 7), which dedicated opcodes reach, while the working
 * stack grows upward from slot 0. Opcode 2 must run before opcodes 3 and 13: it drops argCount
 * entries and marks where they began, and each later read takes the next one upward.
 */
package io.weldaria.softpos.trustsdk;

public class MultiArgStackMachine {
     private final int[] intStack;
     private final long[] longStack;
     private final float[] floatStack;
     private final double[] doubleStack;
     private final Object[] objectStack;
     /**
      * Index of the next free slot; the top entry is at stackPointer - 1. Pushing at or past slot
      * 4 lands on the argument slots, so those arguments stay intact only while the stack holds
      * fewer than four entries.
      */
     private int stackPointer;
     /**
      * Next slot for opcodes 3 and 13 to read; it stays -1 until opcode 2 sets it, so a read
      * before that throws ArrayIndexOutOfBoundsException.
      */
     private int readIndex;

     /**
      * Number of entries that opcode 2 drops and that opcode 9 pushes; the caller sets it before
      * those opcodes run.
      */
     public int argCount;
     public float floatValue;
     public float floatRegister;
     /**
      * Integer output: opcodes 13, 23 and 46 copy a stack value here, and opcodes 15, 22 and 48
      * leave a 0 or 1 flag.
      */
     public int intRegister;
     public long longValue;
     public long longRegister;
     public double doubleValue;
     public double doubleRegister;
     /**
      * Caller-supplied object that opcode 4 pushes and that opcode 26 leaves as the only stack
      * entry.
      */
     public Object resultValue;
     /**
      * Object output set by opcodes 3 and 8, and each of them also nulls the slot it read.
      */
     public Object objectRegister;

     // Executes a single opcode; returns 0 when handled, otherwise the opcode itself.
     public int execute(int programAddress)
     {
          int index;

          // Opcode 0 and any number not listed reach default and come back unchanged, so a result
          // of 0 cannot tell opcode 0 apart from a handled opcode.
          switch (programAddress)
          {
               case 1:
                    objectStack[stackPointer++] = objectStack[4];
                    return 0;
               case 2:
                    // Dropped entries stay in the arrays, and readIndex points at the lowest one
                    // so opcodes 3 and 13 read them in push order. Example: with pointer 5 and
                    // argCount 2 the pointer becomes 3, and reads then come from slots 3 and 4.
                    stackPointer -= argCount;
                    readIndex = stackPointer;
                    return 0;
               case 3:
                    index = readIndex;
                    readIndex = index + 1;
                    objectRegister = objectStack[index];
                    objectStack[index] = null;
                    return 0;
               case 4:
                    objectStack[stackPointer++] = resultValue;
                    return 0;
               case 5:
                    // The net effect is one push of 2 % 2 = 0: two pushes, then the mod pops one.
                    intStack[stackPointer++] = 2;
                    intStack[stackPointer++] = 2;
                    --stackPointer;
                    intStack[stackPointer - 0 - 1] %= intStack[stackPointer - 0];
                    return 0;
               case 6:
                    --stackPointer;
                    objectStack[stackPointer] = null;
                    return 0;
               case 7:
                    // Reaches the trailing return 0, so it acts as a handled no-op.
                    break;
               case 8:
                    // Takes the top object without moving the stack pointer
                    objectRegister = objectStack[stackPointer - 1];
                    objectStack[stackPointer - 1] = null;
                    break;
               case 9:
                    intStack[stackPointer++] = argCount;
                    return 0;
               case 10:
                    intStack[stackPointer++] = 63;
                    return 0;
               case 11:
                    --stackPointer;
                    intStack[stackPointer - 0 - 1] += intStack[stackPointer - 0];
                    return 0;
               case 12:
                    // Duplicates the top int and reduces the copy mod 128, keeping the original
                    // beneath it; a top of 300 leaves 300 and then 44.
                    stackPointer++;
                    intStack[stackPointer - 0 - 1] = intStack[stackPointer - 0 - 2];
                    intStack[stackPointer++] = 128;
                    --stackPointer;
                    intStack[stackPointer - 0 - 1] %= intStack[stackPointer - 0];
                    return 0;
               case 13:
                    index = readIndex;
                    readIndex = index + 1;
                    // Unlike opcode 3, this reads the slot but does not clear it.
                    intRegister = intStack[index];
                    return 0;
               case 14:
                    intStack[stackPointer++] = 2;
                    --stackPointer;
                    intStack[stackPointer - 0 - 1] %= intStack[stackPointer - 0];
                    return 0;
               case 15:
                    index = stackPointer;
                    stackPointer = index - 1;
                    // Pops the top int and turns it into 1 for any nonzero value and 0 for zero;
                    // opcode 22 gives the inverse.
                    intRegister = (intStack[index - 1] == 0 ? 0 : 1);
                    return 0;
               case 16:
                    // Pushes a null object by advancing the pointer and then clearing the new top
                    // slot.
                    stackPointer++;
                    objectStack[stackPointer - 0 - 1] = null;
                    return 0;
               case 17:
                    intStack[stackPointer++] = 67;
                    --stackPointer;
                    intStack[stackPointer - 0 - 1] += intStack[stackPointer - 0];
                    return 0;
               case 18:
                    stackPointer++;
                    intStack[stackPointer - 0 - 1] = intStack[stackPointer - 0 - 2];
                    return 0;
               case 19:
                    intStack[stackPointer++] = 128;
                    return 0;
               case 20:
                    --stackPointer;
                    intStack[stackPointer - 0 - 1] %= intStack[stackPointer - 0];
                    return 0;
               case 21:
                    intStack[stackPointer++] = 2;
                    return 0;
               case 36:
                    // Pops the top object into slot 5, replacing the second constructor argument
                    // that opcodes 31 and 37 push later.
                    stackPointer--;
                    objectStack[5] = objectStack[stackPointer + 0];
                    objectStack[stackPointer + 0] = null;
                    return 0;
               case 22:
                    index = stackPointer;
                    stackPointer = index - 1;
                    intRegister = (intStack[index - 1] != 0 ? 0 : 1);
                    return 0;
               case 23:
                    index = stackPointer;
                    stackPointer = index - 1;
                    intRegister = intStack[index - 1];
                    return 0;
               case 24:
                    intStack[stackPointer++] = 1;
                    return 0;
               case 25:
                    intStack[stackPointer++] = 0;
                    return 0;
               case 26:
                    // Nulls every object slot below the pointer, then rebuilds the stack as the
                    // single entry resultValue with pointer 1.
                    while (stackPointer + 0 > 0) {
                         --stackPointer;
                         objectStack[stackPointer] = null;
                    }
                    stackPointer = 1;
                    objectStack[stackPointer - 1] = resultValue;
                    return 0;
               case 27:
                    intStack[stackPointer++] = 105;
                    return 0;
               case 28:
                    // Duplicates the top int and pushes 128 above it, ready for a following mod
                    // such as opcode 20.
                    stackPointer++;
                    intStack[stackPointer - 0 - 1] = intStack[stackPointer - 0 - 2];
                    intStack[stackPointer++] = 128;
                    return 0;
               case 29:
                    intStack[stackPointer++] = 23;
                    intStack[stackPointer++] = 0;
                    return 0;
               case 30:
                    --stackPointer;
                    // Integer division truncates toward zero and throws ArithmeticException when
                    // the top is 0.
                    intStack[stackPointer - 0 - 1] /= intStack[stackPointer - 0];
                    return 0;
               case 31:
                    objectStack[stackPointer++] = objectStack[5];
                    return 0;
               case 32:
                    intStack[stackPointer++] = 2;
                    intStack[stackPointer++] = 2;
                    return 0;
               case 33:
                    // Adds 121 to the top int, then duplicates the sum; opcodes 41, 45 and 39
                    // follow the same add-then-duplicate pattern.
                    intStack[stackPointer++] = 121;
                    --stackPointer;
                    intStack[stackPointer - 0 - 1] += intStack[stackPointer - 0];
                    stackPointer++;
                    intStack[stackPointer - 0 - 1] = intStack[stackPointer - 0 - 2];
                    return 0;
               case 34:
                    // Slot 6 holds the third argument of the four-argument constructor; with the
                    // other constructors it stays at the int default 0.
                    intStack[stackPointer++] = intStack[6];
                    return 0;
               case 35:
                    // AND with 1 keeps only the low bit, which gives 1 for odd values even when
                    // they are negative; the % 2 of opcode 14 instead gives -1 for -3.
                    intStack[stackPointer++] = 1;
                    --stackPointer;
                    intStack[stackPointer - 1] = intStack[stackPointer - 1] & intStack[stackPointer - 0];
                    return 0;
               case 37:
                    objectStack[stackPointer++] = objectStack[4];
                    objectStack[stackPointer++] = objectStack[5];
                    return 0;
               case 38:
                    intStack[stackPointer++] = 109;
                    return 0;
               case 39:
                    --stackPointer;
                    intStack[stackPointer - 0 - 1] += intStack[stackPointer - 0];
                    stackPointer++;
                    intStack[stackPointer - 0 - 1] = intStack[stackPointer - 0 - 2];
                    return 0;
               case 40:
                    intStack[stackPointer++] = 128;
                    --stackPointer;
                    intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer - 0];
                    return 0;
               case 41:
                    intStack[stackPointer++] = 85;
                    --stackPointer;
                    intStack[stackPointer - 0 - 1] += intStack[stackPointer - 0];
                    stackPointer++;
                    intStack[stackPointer - 0 - 1] = intStack[stackPointer - 0 - 2];
                    return 0;
               case 42:
                    intStack[stackPointer++] = 115;
                    return 0;
               case 43:
                    --stackPointer;
                    // Adds the top two ints, duplicates the sum and pushes 128; with 100 and 50 on
                    // top the stack ends 150, 150, 128.
                    intStack[stackPointer - 0 - 1] += intStack[stackPointer - 0];
                    stackPointer++;
                    intStack[stackPointer - 0 - 1] = intStack[stackPointer - 0 - 2];
                    stackPointer++;
                    intStack[stackPointer - 0 - 1] = 128;
                    return 0;
               case 44:
                    intStack[stackPointer++] = 41;
                    return 0;
               case 45:
                    intStack[stackPointer++] = 91;
                    --stackPointer;
                    intStack[stackPointer - 0 - 1] += intStack[stackPointer - 0];
                    stackPointer++;
                    intStack[stackPointer - 0 - 1] = intStack[stackPointer - 0 - 2];
                    return 0;
               case 46:
                    // Reads the top int without popping it.
                    intRegister = intStack[stackPointer - 1];
                    return 0;
               case 47:
                    intStack[stackPointer++] = 65;
                    return 0;
               case 48:
                    // Pops two objects and compares them with !=, so intRegister is 1 only when
                    // both are the same reference, not when their contents are equal.
                    stackPointer -= 2;
                    Object first = objectStack[stackPointer + 0];
                    objectStack[stackPointer + 0] = null;
                    Object second = objectStack[stackPointer + 1];
                    objectStack[stackPointer + 1] = null;
                    intRegister = (first != second ? 0 : 1);
                    return 0;
               case 49:
                    intStack[stackPointer++] = 5;
                    return 0;
               case 50:
                    intStack[stackPointer++] = 24;
                    return 0;
               case 51:
                    intStack[stackPointer++] = 75;
                    return 0;
               case 52:
                    intStack[stackPointer++] = 34;
                    return 0;
               case 53:
                    intStack[stackPointer++] = 73;
                    return 0;
               case 54:
                    intStack[stackPointer++] = 10;
                    return 0;
               case 55:
                    intStack[stackPointer++] = 94;
                    return 0;
               default:
                    return programAddress;
          }

          return 0;
     }

     public MultiArgStackMachine(Object arg1, Object arg2, int arg3, Object arg4)
     {
          // Every array has eight slots; the arguments go into slots 4 to 7, and the stack starts
          // empty at 0.
          this.intStack = new int[8];
          this.longStack = new long[8];
          this.floatStack = new float[8];
          this.doubleStack = new double[8];
          this.objectStack = new Object[8];
          this.objectStack[4] = arg1;
          this.objectStack[5] = arg2;
          this.intStack[6] = arg3;
          this.objectStack[7] = arg4;
          this.stackPointer = 0;
          this.readIndex = -1;
     }

     public MultiArgStackMachine(Object arg1, Object arg2)
     {
          // Same layout, but only slots 4 and 5 are filled, so intStack[6] stays 0 and
          // objectStack[7] stays null.
          this.intStack = new int[8];
          this.longStack = new long[8];
          this.floatStack = new float[8];
          this.doubleStack = new double[8];
          this.objectStack = new Object[8];
          this.objectStack[4] = arg1;
          this.objectStack[5] = arg2;
          this.stackPointer = 0;
          this.readIndex = -1;
     }

     public MultiArgStackMachine(Object arg1)
     {
          // Only slot 4 is filled, so opcodes that push slot 5 push null.
          this.intStack = new int[8];
          this.longStack = new long[8];
          this.floatStack = new float[8];
          this.doubleStack = new double[8];
          this.objectStack = new Object[8];
          this.objectStack[4] = arg1;
          this.stackPointer = 0;
          this.readIndex = -1;
     }
}
