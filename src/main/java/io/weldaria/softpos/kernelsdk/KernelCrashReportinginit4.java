/*
 * Executes one opcode at a time of a small stack machine whose operands live in parallel typed
 * arrays that share a single stack pointer, so an index names the same position in the int, float
 * and object arrays. A constructor seeds fixed entries (objects at 7–10 and 12, an int at 11),
 * starts the pointer at 0 and the read cursor at -1. The caller then calls execute repeatedly and
 * reads outputs from public fields such as result, floatResult and lastObject. The seeded entries
 * sit in the same arrays as the operand stack, so pushes that reach index 7 or above overwrite
 * them, and pushing past index 12 throws ArrayIndexOutOfBoundsException.
 */
package io.weldaria.softpos.kernelsdk;

public class KernelCrashReportinginit4 {
   /**
    * Capacity 13 for every array; all of them are indexed by stackPointer, so an int push and an
    * object push at the same depth use the same index.
    */
   private final int[] intStack = new int[13];
   private final long[] longStack = new long[13];
   private final float[] floatStack = new float[13];
   private final double[] doubleSlot = new double[13];
   private final Object[] objectStack = new Object[13];
   /**
    * Index of the next free entry; the live top is at stackPointer - 1.
    */
   private int stackPointer;
   /**
    * Read cursor used by opcodes 2, 13 and 74; only opcode 1 moves it to a valid index, since the
    * constructors leave it at -1, where a read would throw ArrayIndexOutOfBoundsException.
    */
   private int programCounter;
   public double doubleSlotTwo;
   public long longValue;
   public Object lastObject;
   /**
    * Set by opcodes 13, 15, 18, 37, 78 and 86; each overwrites the previous value.
    */
   public int result;
   public float floatResult;
   public double doubleSlotZ;
   public long longSlot;
   public float floatConst;
   /**
    * Pushed by opcode 3 and placed at entry 0 by the reset in opcode 21.
    */
   public Object context;
   /**
    * Subtracted from the stack pointer by opcode 1 and pushed as an int by opcode 9.
    */
   public int stackDelta;

   // Runs one instruction of the stack machine; returns 0 when handled, otherwise the unknown opcode.
   public int execute(int opcode) {
      // Opcodes 7 and 8 break instead of returning and reach the final return 0, so they report
      // success like the rest.
      switch(opcode) {
         case 1:
            // Drops stackDelta entries and points the read cursor at the new top; for example,
            // stackPointer 5 with stackDelta 2 leaves both at 3, so later cursor reads start at
            // index 3 and move upward.
            stackPointer -= stackDelta;
            programCounter = stackPointer;
            return 0;
         case 2: {
            // Takes the object under the cursor, clears that entry and advances the cursor by one.
            Object value = objectStack[programCounter];
            objectStack[programCounter++] = null;
            lastObject = value;
            return 0;
         }
         case 3:
            objectStack[stackPointer++] = context;
            return 0;
         case 4:
            objectStack[stackPointer++] = objectStack[7];
            return 0;
         case 5:
            intStack[stackPointer++] = 2;
            return 0;
         case 6:
            // Pops the divisor and stores the remainder in the entry below, then pops again and
            // clears that entry's object; with ints 7 and 2 at stackPointer 2, intStack[0] becomes
            // 1 and stackPointer ends at 0. A zero divisor throws ArithmeticException.
            --stackPointer;
            intStack[stackPointer - 1] %= intStack[stackPointer];
            objectStack[--stackPointer] = null;
            return 0;
         case 7:
            break;
         case 8:
            lastObject = objectStack[stackPointer - 1];
            objectStack[stackPointer - 1] = null;
            break;
         case 9:
            intStack[stackPointer++] = stackDelta;
            return 0;
         case 10:
            intStack[stackPointer++] = 27;
            return 0;
         case 11:
            --stackPointer;
            intStack[stackPointer - 1] += intStack[stackPointer];
            return 0;
         case 12:
            // Copies the top, reduces the copy modulo 128 and pushes it, leaving the original
            // below; a top of 300 pushes 44, while -5 pushes -5 because Java's remainder takes the
            // dividend's sign.
            intStack[stackPointer] = intStack[stackPointer - 1];
            intStack[stackPointer + 1] = 128;
            intStack[stackPointer] %= intStack[stackPointer + 1];
            stackPointer++;
            return 0;
         case 13:
            result = intStack[programCounter++];
            return 0;
         case 14:
            // Replaces the top with top % 2 without moving the pointer, using the free entry above
            // as scratch.
            intStack[stackPointer] = 2;
            intStack[stackPointer - 1] %= intStack[stackPointer];
            return 0;
         case 15:
            // Pops and sets result to 1 when the value is zero, otherwise 0; opcode 37 is the
            // inverse.
            result = intStack[--stackPointer] != 0 ? 0 : 1;
            return 0;
         case 16:
            objectStack[stackPointer++] = null;
            return 0;
         case 17: {
            // Treats the top object as an int[] and writes its length into the int entry at that
            // position, then lowers the pointer past it and clears the object; a null throws
            // NullPointerException and any other type throws ClassCastException.
            Object array = objectStack[stackPointer - 1];
            objectStack[stackPointer - 1] = null;
            intStack[stackPointer - 1] = ((int[])array).length;
            objectStack[--stackPointer] = null;
            return 0;
         }
         case 18:
            result = intStack[--stackPointer];
            return 0;
         case 19:
            intStack[stackPointer++] = 0;
            return 0;
         case 20:
            intStack[stackPointer++] = 1;
            return 0;
         case 21:
            // Clears only object entries below the pointer, so seeded entries at or above it
            // survive the reset, which then leaves context as the single entry.
            for(int i = stackPointer - 1; i >= 0; i--) {
               objectStack[i] = null;
            }

            stackPointer = 1;
            objectStack[0] = context;
            return 0;
         case 22:
            intStack[stackPointer++] = 75;
            return 0;
         case 23:
            // Adds the top two ints, duplicates the sum and pushes 128, preparing a modulo by
            // opcode 24; ints 100 and 75 become 175, 175, 128, and opcode 24 then leaves 175, 47.
            --stackPointer;
            intStack[stackPointer - 1] += intStack[stackPointer];
            intStack[stackPointer] = intStack[stackPointer - 1];
            stackPointer++;
            intStack[stackPointer++] = 128;
            return 0;
         case 24:
            --stackPointer;
            intStack[stackPointer - 1] %= intStack[stackPointer];
            return 0;
         case 25:
            // Adds 103 to the top in place and pushes a copy of the new value.
            intStack[stackPointer] = 103;
            intStack[stackPointer - 1] += intStack[stackPointer];
            intStack[stackPointer] = intStack[stackPointer - 1];
            stackPointer++;
            return 0;
         case 26:
            intStack[stackPointer++] = 128;
            return 0;
         case 27:
            // Pushes 2 % 2, which is 0, using the entry above as scratch.
            intStack[stackPointer] = 2;
            intStack[stackPointer + 1] = 2;
            intStack[stackPointer] %= intStack[stackPointer + 1];
            stackPointer++;
            return 0;
         case 28:
            objectStack[--stackPointer] = null;
            return 0;
         case 29:
            intStack[stackPointer++] = 43;
            return 0;
         case 30:
            // Adds the top two ints, then pushes a copy of the sum.
            --stackPointer;
            intStack[stackPointer - 1] += intStack[stackPointer];
            stackPointer++;
            intStack[stackPointer - 1] = intStack[stackPointer - 2];
            return 0;
         case 31:
            intStack[stackPointer] = 128;
            intStack[stackPointer - 1] %= intStack[stackPointer];
            return 0;
         case 32:
            intStack[stackPointer++] = 58;
            return 0;
         case 33:
            intStack[stackPointer++] = 95;
            return 0;
         case 34:
            // Like opcode 14 but then pops one entry and clears its object.
            intStack[stackPointer] = 2;
            intStack[stackPointer - 1] %= intStack[stackPointer];
            objectStack[--stackPointer] = null;
            return 0;
         case 35:
            intStack[stackPointer] = 99;
            intStack[stackPointer - 1] += intStack[stackPointer];
            return 0;
         case 36:
            // Duplicates the top and pushes 128 above it.
            intStack[stackPointer] = intStack[stackPointer - 1];
            stackPointer++;
            intStack[stackPointer++] = 128;
            return 0;
         case 37:
            result = intStack[--stackPointer] == 0 ? 0 : 1;
            return 0;
         case 38:
            intStack[stackPointer++] = 59;
            return 0;
         case 39:
            intStack[stackPointer] = intStack[stackPointer - 1];
            stackPointer++;
            return 0;
         case 40:
            intStack[stackPointer] = 29;
            intStack[stackPointer - 1] += intStack[stackPointer];
            return 0;
         case 41:
            intStack[stackPointer++] = 41;
            return 0;
         case 42:
            intStack[stackPointer++] = 0;
            return 0;
         case 43:
            --stackPointer;
            // Integer division truncating toward zero; a zero divisor throws ArithmeticException.
            intStack[stackPointer - 1] /= intStack[stackPointer];
            return 0;
         case 44:
            intStack[stackPointer++] = 2;
            intStack[stackPointer++] = 2;
            return 0;
         case 45:
            intStack[stackPointer++] = 15;
            return 0;
         case 46:
            intStack[stackPointer] = 59;
            intStack[stackPointer - 1] += intStack[stackPointer];
            return 0;
         case 47:
            objectStack[stackPointer++] = objectStack[8];
            return 0;
         case 48:
            objectStack[stackPointer++] = objectStack[9];
            return 0;
         case 49:
            objectStack[stackPointer++] = objectStack[10];
            return 0;
         case 50:
            objectStack[stackPointer++] = objectStack[9];
            objectStack[stackPointer++] = objectStack[10];
            return 0;
         case 51:
            intStack[stackPointer++] = 5;
            return 0;
         case 52:
            // Pushes the int seeded at entry 11 by the six-argument constructor, then 1 above it.
            intStack[stackPointer++] = intStack[11];
            intStack[stackPointer++] = 1;
            return 0;
         case 53:
            --stackPointer;
            intStack[stackPointer - 1] &= intStack[stackPointer];
            return 0;
         case 54: {
            // Pops an object into entry 8, where opcodes 47 and 85 read it back; opcodes 56 and 58
            // do the same for entries 9 and 10.
            Object value = objectStack[--stackPointer];
            objectStack[stackPointer] = null;
            objectStack[8] = value;
            return 0;
         }
         case 55:
            intStack[stackPointer++] = intStack[11];
            return 0;
         case 56: {
            Object value = objectStack[--stackPointer];
            objectStack[stackPointer] = null;
            objectStack[9] = value;
            return 0;
         }
         case 57:
            // Keeps only the bit for 4 in the top; 13 becomes 4, 11 becomes 0.
            intStack[stackPointer] = 4;
            intStack[stackPointer - 1] &= intStack[stackPointer];
            return 0;
         case 58: {
            Object value = objectStack[--stackPointer];
            objectStack[stackPointer] = null;
            objectStack[10] = value;
            return 0;
         }
         case 59:
            intStack[stackPointer] = 23;
            intStack[stackPointer - 1] += intStack[stackPointer];
            return 0;
         case 60:
            intStack[stackPointer++] = 105;
            return 0;
         case 61: {
            objectStack[stackPointer++] = null;
            Object array = objectStack[stackPointer - 1];
            objectStack[stackPointer - 1] = null;
            intStack[stackPointer - 1] = ((int[])array).length;
            return 0;
         }
         case 62:
            intStack[stackPointer++] = 85;
            return 0;
         case 63:
            intStack[stackPointer++] = 5;
            intStack[stackPointer++] = 2;
            return 0;
         case 64:
            --stackPointer;
            // Shifts the second int left by the popped count, then pops once more and clears that
            // object entry.
            intStack[stackPointer - 1] <<= intStack[stackPointer];
            objectStack[--stackPointer] = null;
            return 0;
         case 65:
            intStack[stackPointer++] = 73;
            return 0;
         case 66:
            intStack[stackPointer++] = 62;
            return 0;
         case 67:
            intStack[stackPointer++] = 70;
            return 0;
         case 68:
            intStack[stackPointer++] = 99;
            return 0;
         case 69:
            intStack[stackPointer++] = 3492;
            return 0;
         case 70:
            intStack[stackPointer++] = 48;
            intStack[stackPointer++] = 0;
            return 0;
         case 71:
            intStack[stackPointer++] = 8;
            return 0;
         case 72:
            // Pops a shift count, shifts the next value right with sign, then subtracts that
            // result from the value below; ints 100, 20, 2 end as 95, since 20 >> 2 is 5.
            --stackPointer;
            intStack[stackPointer - 1] >>= intStack[stackPointer];
            --stackPointer;
            intStack[stackPointer - 1] -= intStack[stackPointer];
            return 0;
         case 73:
            floatStack[stackPointer++] = 0.0F;
            return 0;
         case 74:
            floatResult = floatStack[programCounter++];
            return 0;
         case 75:
            floatStack[stackPointer++] = floatConst;
            return 0;
         case 76: {
            // Pops the right float, writes the comparison sign into the int slot of the left
            // operand, then subtracts that sign from the int below; with int 10 at 0 and floats
            // 1.5 and 0.0 at 1 and 2, intStack[0] ends at 9 and stackPointer at 1.
            --stackPointer;
            float left = floatStack[stackPointer - 1];
            float right = floatStack[stackPointer];
            // NaN compares as -1
            intStack[stackPointer - 1] = left > right ? 1 : left == right ? 0 : -1;
            --stackPointer;
            intStack[stackPointer - 1] -= intStack[stackPointer];
            return 0;
         }
         case 77:
            // Multiplies the top by 31 in place, then pushes the object seeded at entry 7 into the
            // next position.
            intStack[stackPointer] = 31;
            intStack[stackPointer - 1] *= intStack[stackPointer];
            objectStack[stackPointer++] = objectStack[7];
            return 0;
         case 78:
            // Reads the top without popping it.
            result = intStack[stackPointer - 1];
            return 0;
         case 79:
            intStack[stackPointer] = 61;
            intStack[stackPointer - 1] += intStack[stackPointer];
            intStack[stackPointer] = intStack[stackPointer - 1];
            stackPointer++;
            return 0;
         case 80:
            intStack[stackPointer] = 111;
            intStack[stackPointer - 1] += intStack[stackPointer];
            objectStack[stackPointer++] = objectStack[7];
            return 0;
         case 81:
            --stackPointer;
            // Shifts with zero fill, so -8 >>> 28 gives 15 where >> would give -1.
            intStack[stackPointer - 1] >>>= intStack[stackPointer];
            return 0;
         case 82:
            intStack[stackPointer++] = 30;
            return 0;
         case 83:
            --stackPointer;
            intStack[stackPointer - 1] += intStack[stackPointer];
            objectStack[stackPointer++] = objectStack[7];
            return 0;
         case 84:
            --stackPointer;
            intStack[stackPointer - 1] -= intStack[stackPointer];
            return 0;
         case 85:
            objectStack[stackPointer++] = objectStack[7];
            objectStack[stackPointer++] = objectStack[8];
            return 0;
         case 86: {
            // Pops two objects and compares references, not equals, so equal but distinct objects
            // set result to 0.
            stackPointer -= 2;
            Object first = objectStack[stackPointer];
            objectStack[stackPointer] = null;
            Object second = objectStack[stackPointer + 1];
            objectStack[stackPointer + 1] = null;
            result = first == second ? 1 : 0;
            return 0;
         }
         case 87: {
            // Pops an object into entry 8, then pushes the object at entry 7 into the freed
            // position.
            Object value = objectStack[--stackPointer];
            objectStack[stackPointer] = null;
            objectStack[8] = value;
            objectStack[stackPointer++] = objectStack[7];
            return 0;
         }
         case 88:
            intStack[stackPointer] = 25;
            intStack[stackPointer - 1] += intStack[stackPointer];
            return 0;
         case 89:
            intStack[stackPointer++] = 1;
            return 0;
         case 90:
            intStack[stackPointer] = 95;
            intStack[stackPointer - 1] += intStack[stackPointer];
            return 0;
         case 91:
            intStack[stackPointer++] = 4;
            return 0;
         case 92:
            intStack[stackPointer++] = 24;
            return 0;
         case 93:
            intStack[stackPointer++] = 50;
            return 0;
         case 94:
            intStack[stackPointer++] = 44;
            return 0;
         default:
            // Unknown opcodes are returned unchanged and leave every field untouched.
            return opcode;
      }

      return 0;
   }

   /**
    * Seeds only entry 7; opcodes that read entries 8–11 see zero or null unless a store opcode
    * sets them first.
    */
   public KernelCrashReportinginit4(Object slot7) {
      objectStack[7] = slot7;
      stackPointer = 0;
      programCounter = -1;
   }

   /**
    * Seeds entries 7–10, enough for opcodes 47–50 and 85 to push real values.
    */
   public KernelCrashReportinginit4(Object slot7, Object slot8, Object slot9, Object slot10) {
      objectStack[7] = slot7;
      objectStack[8] = slot8;
      objectStack[9] = slot9;
      objectStack[10] = slot10;
      stackPointer = 0;
      programCounter = -1;
   }

   /**
    * Seeds entries 7 and 8; entries 9 and 10 stay null until opcodes 56 or 58 fill them.
    */
   public KernelCrashReportinginit4(Object slot7, Object slot8) {
      objectStack[7] = slot7;
      objectStack[8] = slot8;
      stackPointer = 0;
      programCounter = -1;
   }

   /**
    * The only constructor that sets int entry 11, which opcodes 52 and 55 push.
    */
   public KernelCrashReportinginit4(Object slot7, Object slot8, Object slot9, Object slot10, int intSlot11, Object slot12) {
      objectStack[7] = slot7;
      objectStack[8] = slot8;
      objectStack[9] = slot9;
      objectStack[10] = slot10;
      intStack[11] = intSlot11;
      objectStack[12] = slot12;
      stackPointer = 0;
      programCounter = -1;
   }
}
