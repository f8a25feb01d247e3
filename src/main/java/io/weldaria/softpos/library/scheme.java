/*
 * Interprets a small stack machine one instruction at a time. A caller builds an instance with up
 * to six values and sets input, operand or longRegister as needed. It then calls execute with
 * successive opcodes and reads result or objectResult after the steps that write them. Five
 * parallel typed arrays share one stackPointer, so a slot index names the same position in every
 * array and each opcode picks which array it uses. Constructors seed fixed slots 7 to 12, which
 * several opcodes read or overwrite by index as locals.
 */
package io.weldaria.softpos.library;

@SuppressWarnings("ALL")
public class scheme {
   public Object input;
   public int result;
   public double doubleValue;
   public Object objectResult;
   public float floatValue;
   public long longValue;
   public int operand;
   public float floatRegister;
   public double doubleRegister;
   /**
    * Holds int operands and, at slots 8 and 11, the index and flags given to the constructor;
    * opcodes 46, 50, 52, 53, 55 and 57 address those two slots directly.
    */
   private final int[] intStack = new int[13];
   public long longRegister;
   /**
    * Only opcodes 68, 70 and 71 touch this array; 71 compares its top two slots and writes the
    * outcome into intStack at the same index.
    */
   private final long[] longStack = new long[13];
   private final float[] floatStack = new float[13];
   private final double[] doubleStack = new double[13];
   /**
    * Slot 7 holds primary and is pushed by 1, 77 and 86; slot 8 is pushed by 84 and replaced by
    * 86; slots 9 and 10 are pushed by 45, 47 and 57 and replaced from the stack by 54 and 56.
    */
   private final Object[] objectStack = new Object[13];
   /**
    * Index of the next free slot, shared by all five arrays; nothing checks it against the array
    * length of 13 or against 0, so an out-of-range push or pop throws
    * ArrayIndexOutOfBoundsException.
    */
   private int stackPointer;
   /**
    * Starts at -1, so opcode 2 has to run before 3 or 10, which index the arrays with it and then
    * advance it by one.
    */
   private int readPointer;
   // Runs a single stack-machine instruction; returns 0 when handled, otherwise the unknown opcode.
   public int execute(int opcode) {
      // Opcode 0 has no case, so it reaches default and also returns 0, the same value a handled
      // instruction gives.
      switch (opcode) {
      case 1: 
         objectStack[stackPointer++] = objectStack[7];
         break;
      case 2: 
         // Drops operand slots at once and points readPointer at the lowest dropped one: with
         // stackPointer 5 and operand 2 both become 3, so later 3 or 10 steps read slot 3, then
         // slot 4.
         stackPointer = stackPointer - operand;
         readPointer = stackPointer;
         break;
      case 3: 
         // Takes the object at readPointer and clears the slot so the array keeps no reference to
         // it, then advances the read position.
         Object releaseValue_ = objectStack[readPointer];
         objectStack[readPointer++] = null;
         objectResult = releaseValue_;
         break;
      case 4: 
         intStack[stackPointer] = operand;
         ++stackPointer;
         break;
      case 5: 
         // Pushes 2 and 2 and takes their remainder, so the net effect is a single 0 on top.
         intStack[stackPointer++] = 2;
         intStack[stackPointer++] = 2;
         --stackPointer;
         intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
         break;
      case 6: 
         --stackPointer;
         objectStack[stackPointer] = null;
         break;
      case 7: 
         break;
      case 8: 
         // Reads the top int without popping it.
         result = intStack[stackPointer - 1];
         break;
      case 9: 
         // Adds 77 to the top and keeps a duplicate of the sum: a top of 5 becomes 82, 82.
         intStack[stackPointer++] = 77;
         --stackPointer;
         intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
         intStack[stackPointer] = intStack[stackPointer - 1];
         ++stackPointer;
         break;
      case 10: 
         result = intStack[readPointer];
         ++readPointer;
         break;
      case 11: 
         // Replaces the top with its remainder mod 128 using Java's sign-keeping %: 300 becomes
         // 44, while -3 stays -3.
         intStack[stackPointer++] = 128;
         --stackPointer;
         intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
         break;
      case 12: 
         intStack[stackPointer++] = 2;
         break;
      case 13: 
         --stackPointer;
         intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
         break;
      case 14: 
         --stackPointer;
         // Pops an int and sets result to 1 for any nonzero value and 0 for zero; opcode 27 gives
         // the opposite.
         result = intStack[stackPointer] == 0 ? 0 : 1;
         break;
      case 15: 
         // Takes the top object into objectResult without moving stackPointer, so the slot stays
         // counted but now holds null.
         Object reference_release_ = objectStack[stackPointer - 1];
         objectStack[stackPointer - 1] = null;
         objectResult = reference_release_;
         break;
      case 16: 
         intStack[stackPointer++] = 48;
         intStack[stackPointer++] = 0;
         break;
      case 17: 
         --stackPointer;
         // Integer division truncates toward zero: 7 / 2 gives 3 and -7 / 2 gives -3.
         intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
         break;
      case 18: 
         intStack[stackPointer++] = 15;
         --stackPointer;
         intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
         break;
      case 19: 
         // Duplicates the top int.
         intStack[stackPointer] = intStack[stackPointer - 1];
         ++stackPointer;
         break;
      case 20: 
         --stackPointer;
         result = intStack[stackPointer];
         break;
      case 21: 
         intStack[stackPointer] = 1;
         ++stackPointer;
         break;
      case 22: 
         intStack[stackPointer] = 0;
         ++stackPointer;
         break;
      case 23: 
         // Clears every object slot below the pointer from the top down, then restarts the stack
         // with input as its only entry; when the pointer was above 7, this loop also clears the
         // seeded slots.
         int i = stackPointer - 1;
         while (i >= 0) {
            objectStack[i] = null;
            i--;
         }
         stackPointer = 0;
         objectStack[stackPointer++] = input;
         break;
      case 24: 
         objectStack[stackPointer++] = input;
         break;
      case 25: 
         intStack[stackPointer++] = 107;
         break;
      case 26: 
         --stackPointer;
         // Adds the top two, keeps a copy of the sum and pushes 128: 3, 4 becomes 7, 7, 128.
         intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
         intStack[stackPointer] = intStack[stackPointer - 1];
         ++stackPointer;
         intStack[stackPointer++] = 128;
         break;
      case 27: 
         --stackPointer;
         result = intStack[stackPointer] != 0 ? 0 : 1;
         break;
      case 28: 
         intStack[stackPointer++] = 2;
         --stackPointer;
         intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
         break;
      case 29: 
         intStack[stackPointer++] = 53;
         break;
      case 30: 
         intStack[stackPointer++] = 0;
         --stackPointer;
         intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
         objectStack[--stackPointer] = null;
         break;
      case 31: 
         intStack[stackPointer++] = 91;
         --stackPointer;
         intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
         intStack[stackPointer] = intStack[stackPointer - 1];
         ++stackPointer;
         break;
      case 32: 
         intStack[stackPointer++] = 2;
         intStack[stackPointer++] = 2;
         break;
      case 33: 
         intStack[stackPointer++] = 47;
         --stackPointer;
         intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
         intStack[stackPointer] = intStack[stackPointer - 1];
         ++stackPointer;
         break;
      case 34: 
         objectStack[stackPointer++] = null;
         intStack[stackPointer - 1] = ((int[]) objectStack[stackPointer - 1]).length;
         objectStack[stackPointer - 1] = null;
         break;
      case 35: 
         intStack[stackPointer++] = 123;
         break;
      case 36: 
         --stackPointer;
         intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
         break;
      case 37: 
         intStack[stackPointer++] = 128;
         break;
      case 38: 
         intStack[stackPointer++] = 27;
         --stackPointer;
         intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
         intStack[stackPointer] = intStack[stackPointer - 1];
         ++stackPointer;
         break;
      case 39: 
         objectStack[stackPointer++] = null;
         break;
      case 40: 
         intStack[stackPointer++] = 3;
         --stackPointer;
         intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
         intStack[stackPointer] = intStack[stackPointer - 1];
         ++stackPointer;
         break;
      case 41: 
         intStack[stackPointer++] = 29;
         break;
      case 42: 
         --stackPointer;
         // Adds the top two and duplicates the sum: 3, 4 becomes 7, 7.
         intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
         intStack[stackPointer] = intStack[stackPointer - 1];
         ++stackPointer;
         break;
      case 43: 
         intStack[stackPointer++] = 11;
         break;
      case 44: 
         // Duplicates the top and pushes 128: 9 becomes 9, 9, 128.
         intStack[stackPointer] = intStack[stackPointer - 1];
         ++stackPointer;
         intStack[stackPointer++] = 128;
         break;
      case 45: 
         objectStack[stackPointer++] = objectStack[10];
         break;
      case 46: 
         intStack[stackPointer++] = intStack[8];
         break;
      case 47: 
         objectStack[stackPointer++] = objectStack[9];
         objectStack[stackPointer++] = objectStack[10];
         break;
      case 48: 
         --stackPointer;
         // The remainder lands in the slot that the second decrement then releases, so it ends
         // above the pointer; the net effect is two pops with the object reference at that slot
         // cleared.
         intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
         objectStack[--stackPointer] = null;
         break;
      case 49: 
         intStack[stackPointer++] = 7;
         --stackPointer;
         intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
         intStack[stackPointer] = intStack[stackPointer - 1];
         ++stackPointer;
         break;
      case 50: 
         intStack[stackPointer++] = intStack[11];
         break;
      case 51: 
         --stackPointer;
         // Bitwise AND of the top two ints: 6, 3 gives 2.
         intStack[stackPointer - 1] = intStack[stackPointer - 1] & intStack[stackPointer];
         break;
      case 52: 
         // Pops the top int into slot 8, replacing the constructor's index.
         intStack[8] = intStack[--stackPointer];
         break;
      case 53: 
         // Pushes flags & 2: flags 6 yields 2, flags 5 yields 0.
         intStack[stackPointer++] = intStack[11];
         intStack[stackPointer++] = 2;
         --stackPointer;
         intStack[stackPointer - 1] = intStack[stackPointer - 1] & intStack[stackPointer];
         break;
      case 54: 
         // Pops the top object into slot 9, clearing the vacated slot first so it is not held
         // twice.
         Object popped = objectStack[--stackPointer];
         objectStack[stackPointer] = null;
         objectStack[9] = popped;
         break;
      case 55: 
         // Pushes flags and 4 without combining them.
         intStack[stackPointer++] = intStack[11];
         intStack[stackPointer++] = 4;
         break;
      case 56: 
         Object poppedObject = objectStack[--stackPointer];
         objectStack[stackPointer] = null;
         objectStack[10] = poppedObject;
         break;
      case 57: 
         // Pushes the int at slot 8 and then the objects of slots 9 and 10 at the next two
         // indices.
         intStack[stackPointer++] = intStack[8];
         objectStack[stackPointer++] = objectStack[9];
         objectStack[stackPointer++] = objectStack[10];
         break;
      case 58: 
         intStack[stackPointer++] = 89;
         --stackPointer;
         intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
         break;
      case 59: 
         intStack[stackPointer++] = 3;
         intStack[stackPointer++] = 3;
         break;
      case 60: 
         --stackPointer;
         // Java masks the shift count to its low five bits, so shifting by 33 shifts by 1; the
         // same discard as opcode 48 follows.
         intStack[stackPointer - 1] = intStack[stackPointer - 1] << intStack[stackPointer];
         objectStack[--stackPointer] = null;
         break;
      case 61: 
         intStack[stackPointer++] = 49;
         --stackPointer;
         intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
         break;
      case 62: 
         intStack[stackPointer++] = 48;
         break;
      case 63: 
         intStack[stackPointer++] = 49;
         break;
      case 64: 
         intStack[stackPointer++] = 34;
         break;
      case 65: 
         intStack[stackPointer++] = 32;
         break;
      case 66: 
         intStack[stackPointer++] = 8;
         break;
      case 67: 
         --stackPointer;
         // Combines three ints: a, b, c becomes a + (b >> c) with an arithmetic shift, so 1, 16, 2
         // gives 5.
         intStack[stackPointer - 1] = intStack[stackPointer - 1] >> intStack[stackPointer];
         --stackPointer;
         intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
         break;
      case 68: 
         longStack[stackPointer++] = longRegister;
         break;
      case 69: 
         intStack[stackPointer++] = 10;
         intStack[stackPointer++] = 0;
         break;
      case 70: 
         longStack[stackPointer++] = 0L;
         break;
      case 71: 
         --stackPointer;
         // Compares the two top longs the way Long.compare does, writes -1, 0 or 1 into the int
         // slot of the lower long, then adds it to the int below: 10, 3L, 5L gives 9.
         intStack[stackPointer - 1] = (longStack[stackPointer - 1] < longStack[stackPointer]) ? -1 : ((longStack[stackPointer - 1] == longStack[stackPointer]) ? 0 : 1);
         --stackPointer;
         intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
         break;
      case 72: 
         intStack[stackPointer++] = 41;
         break;
      case 73: 
         intStack[stackPointer++] = 2;
         --stackPointer;
         intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
         objectStack[--stackPointer] = null;
         break;
      case 74: 
         intStack[stackPointer++] = 35;
         --stackPointer;
         intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
         intStack[stackPointer] = intStack[stackPointer - 1];
         ++stackPointer;
         break;
      case 75: 
         intStack[stackPointer++] = 71;
         break;
      case 76: 
         intStack[stackPointer++] = 14;
         break;
      case 77: 
         intStack[stackPointer++] = 31;
         --stackPointer;
         // Multiplies the top by 31, wrapping on overflow, then pushes primary into the freed
         // slot: x becomes x*31, primary.
         intStack[stackPointer - 1] = intStack[stackPointer - 1] * intStack[stackPointer];
         objectStack[stackPointer] = objectStack[7];
         ++stackPointer;
         break;
      case 78: 
         --stackPointer;
         // Pops an object and sets result to 1 when it was null, 0 otherwise, clearing the slot.
         int objectValue_ = objectStack[stackPointer] != null ? 0 : 1;
         objectStack[stackPointer] = null;
         result = objectValue_;
         break;
      case 79: 
         --stackPointer;
         // Adds the top two and pushes 31: 2, 3 becomes 5, 31.
         intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
         intStack[stackPointer] = 31;
         ++stackPointer;
         break;
      case 80: 
         --stackPointer;
         intStack[stackPointer - 1] = intStack[stackPointer - 1] * intStack[stackPointer];
         break;
      case 81: 
         intStack[stackPointer++] = 103;
         --stackPointer;
         intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
         intStack[stackPointer] = intStack[stackPointer - 1];
         ++stackPointer;
         break;
      case 82: 
         intStack[stackPointer++] = 15;
         break;
      case 83: 
         intStack[stackPointer++] = 47;
         break;
      case 84: 
         objectStack[stackPointer++] = objectStack[8];
         break;
      case 85: 
         // Compares the two top objects by identity (==), not equals(); result is 1 only for the
         // same reference, and both slots are cleared.
         stackPointer -= 2;
         Object referenceValue_ = objectStack[stackPointer];
         objectStack[stackPointer] = null;
         Object reference_ = objectStack[stackPointer + 1];
         objectStack[stackPointer + 1] = null;
         result = referenceValue_ != reference_ ? 0 : 1;
         break;
      case 86: 
         --stackPointer;
         // Moves the popped object into slot 8, then pushes primary in its place, so the stack
         // depth is unchanged.
         objectStack[8] = objectStack[stackPointer];
         objectStack[stackPointer] = null;
         objectStack[stackPointer++] = objectStack[7];
         break;
      case 87: 
         stackPointer -= 2;
         // Pops two ints; result is 0 when they are equal and 1 otherwise, the reverse of opcode
         // 85's sense.
         result = intStack[stackPointer] == intStack[stackPointer + 1] ? 0 : 1;
         break;
      case 88: 
         intStack[stackPointer++] = 125;
         --stackPointer;
         intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
         break;
      case 89: 
         intStack[stackPointer++] = 119;
         break;
      case 90: 
         intStack[stackPointer++] = 33;
         --stackPointer;
         intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
         intStack[stackPointer] = intStack[stackPointer - 1];
         ++stackPointer;
         break;
      case 91: 
         intStack[stackPointer++] = 25;
         break;
      case 92: 
         intStack[stackPointer++] = 37;
         break;
      default: 
         // Returning the opcode lets the caller detect an instruction this switch does not handle.
         return opcode;
      }
      return 0;
   }
   /**
    * Seeds slots 7 to 12 in whichever array matches each value's type, so slot 8 holds an int here
    * but an object in the two-argument form; the pointers start empty with readPointer at -1.
    */
   public scheme(Object primary, int index, Object left, Object right, int flags, Object extra) {
      objectStack[7] = primary;
      intStack[8] = index;
      objectStack[9] = left;
      objectStack[10] = right;
      intStack[11] = flags;
      objectStack[12] = extra;
      stackPointer = 0;
      readPointer = -1;
   }
   /**
    * Same as the six-argument form without flags and extra, so intStack[11] keeps 0 and
    * objectStack[12] keeps null.
    */
   public scheme(Object primary, int index, Object left, Object right) {
      objectStack[7] = primary;
      intStack[8] = index;
      objectStack[9] = left;
      objectStack[10] = right;
      stackPointer = 0;
      readPointer = -1;
   }
   /**
    * Only slot 7 is seeded; opcodes that read other fixed slots see 0 or null.
    */
   public scheme(Object primary) {
      objectStack[7] = primary;
      stackPointer = 0;
      readPointer = -1;
   }
   /**
    * Puts secondary in object slot 8, so intStack[8] stays 0 for opcodes 46 and 57.
    */
   public scheme(Object primary, Object secondary) {
      objectStack[7] = primary;
      objectStack[8] = secondary;
      stackPointer = 0;
      readPointer = -1;
   }
}
