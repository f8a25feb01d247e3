/*
 * Runs a small stack machine one opcode at a time: a caller sets inputObject and operandCount,
 * calls executeOpcode repeatedly, and reads the results left in condition, resultObject and
 * loadedLong. All typed stacks share the single stackTop index, so pushing an int or an object
 * moves the same counter, and each position has an int, a long and an object side. Object cells 8
 * through 14 also act as fixed registers: the constructors put their arguments in 8 and 9, and
 * several opcodes save to or reload from 9 through 14. Opcode 3 opens a window of operandCount
 * entries that opcodes 4, 18 and 64 then read upward through readIndex.
 */
package io.weldaria.softpos.library;

/**
 * Every field is per instance and persists across executeOpcode calls, so each opcode works on the
 * stack state left by the ones before it.
 */
public class pinPosition {
   // --- Data Stacks ---
   // Dedicated stacks for primitive types and one for objects.
   private final int[] intStack = new int[15];
   /**
    * Only opcode 65 pushes here and only opcode 64 reads, through readIndex.
    */
   private final long[] longStack = new long[15];
   private final float[] floatStack = new float[15];
   private final double[] doubleStack = new double[15];
   /**
    * The working stack grows upward from 0 in this array, while cells 8 to 14 are also read and
    * written by fixed index as registers.
    */
   private final Object[] objectStack = new Object[15];

   // --- Virtual Machine Registers ---
   private int stackTop;
   /**
    * Set by the caller; opcodes 1 and 37 push it.
    */
   public Object inputObject;
   /**
    * Read by opcode 3 to size the argument window, and pushed as an int by opcode 13.
    */
   public int operandCount;
   /**
    * Starts at -1 from the constructors and only points at a stack cell after opcode 3 sets it.
    */
   private int readIndex;
   public float tempFloat;
   /**
    * Opcodes 19 and 25 give opposite flags for the same popped int: 19 yields 1 for nonzero, 25
    * yields 1 for zero.
    */
   public int condition;
   /**
    * Set by opcodes 4 and 11, each of which also clears the cell it copied from.
    */
   public Object resultObject;
   public double scratchDouble;
   public long scratchLong;
   public double tempDouble;
   public long loadedLong;
   public float scratchFloat;

   // Executes one opcode; returns 0 when it was handled, otherwise the opcode itself.
   public int executeOpcode(int opcode) {
      // No case checks depth, so popping an empty stack or pushing past 15 cells throws
      // ArrayIndexOutOfBoundsException.
      switch (opcode) {
         case 1:
            objectStack[stackTop++] = inputObject;
            break;

         case 2:
            (objectStack)[stackTop++] = (objectStack)[9];
            break;

         case 3:
            // Drops operandCount entries at once and points readIndex at the lowest of them;
            // stackTop 5 with operandCount 2 gives stackTop 3 and readIndex 3, so later reads take
            // cells 3 then 4.
            stackTop = stackTop - operandCount;
            readIndex = stackTop;
            break;

         case 4:
            resultObject = (objectStack)[readIndex++];
            (objectStack)[readIndex - 1] = null;
            break;

         case 5:
            (objectStack)[stackTop++] = (objectStack)[8];
            break;

         // Copies the top object into the cell above and moves that copy into register 10, so the
         // net effect is register 10 = top with the stack unchanged.
         case 6:
            (objectStack)[stackTop] = (objectStack)[stackTop - 1];
            stackTop++;
            stackTop--;
            {
               Object __swapObject__ = (objectStack)[stackTop];
               (objectStack)[stackTop] = null;
               (objectStack)[10] = __swapObject__;
            }
            break;

         case 7:
            (objectStack)[stackTop++] = (objectStack)[10];
            break;

         case 8:
            (intStack)[stackTop++] = 2;
            break;

         // Pushes the divisor 2 and at once reduces the top modulo 2; 7 becomes 1, and since
         // Java's % keeps the dividend's sign, -7 becomes -1.
         case 9:
            (intStack)[stackTop++] = 2;
            stackTop--;
            (intStack)[stackTop - 1] = (intStack)[stackTop - 1] % (intStack)[stackTop];
            break;

         case 10:
            (objectStack)[--stackTop] = null;
            break;

         case 11:
            // Unlike opcode 4, stackTop is not lowered, so the cell is emptied but still counted
            // on the stack.
            resultObject = (objectStack)[stackTop - 1];
            (objectStack)[stackTop - 1] = null;
            break;

         case 12:
            break;

         case 13:
            (intStack)[stackTop++] = operandCount;
            break;

         case 14:
            (intStack)[stackTop++] = 93;
            break;

         case 15:
            stackTop--;
            (intStack)[stackTop - 1] = (intStack)[stackTop - 1] + (intStack)[stackTop];
            break;

         // Duplicates the top int and pushes 128 above it; [5] becomes [5, 5, 128].
         case 16:
            (intStack)[stackTop] = (intStack)[stackTop - 1];
            stackTop++;
            (intStack)[stackTop++] = 128;
            break;

         case 17:
            stackTop--;
            (intStack)[stackTop - 1] = (intStack)[stackTop - 1] % (intStack)[stackTop];
            break;

         // Reads the argument window without moving stackTop.
         case 18:
            condition = (intStack)[readIndex++];
            break;

         case 19:
            condition = (intStack)[--stackTop] == 0? (0): (1);
            break;

         // Adds 43 to the top and duplicates the sum; [10] becomes [53, 53].
         case 20:
            (intStack)[stackTop++] = 43;
            stackTop--;
            (intStack)[stackTop - 1] = (intStack)[stackTop - 1] + (intStack)[stackTop];
            (intStack)[stackTop] = (intStack)[stackTop - 1];
            stackTop++;
            break;

         case 21:
            (intStack)[stackTop++] = 128;
            break;

         case 22:
            (intStack)[stackTop++] = 2;
            (intStack)[stackTop++] = 2;
            break;

         case 23:
            (intStack)[stackTop++] = 105;
            break;

         // Adds the top two, duplicates the sum and pushes 128; [3, 4] becomes [7, 7, 128].
         case 24:
            stackTop--;
            (intStack)[stackTop - 1] = (intStack)[stackTop - 1] + (intStack)[stackTop];
            (intStack)[stackTop] = (intStack)[stackTop - 1];
            stackTop++;
            (intStack)[stackTop++] = 128;
            break;

         case 25:
            condition = (intStack)[--stackTop] != 0? (0): (1);
            break;

         case 26:
            (objectStack)[stackTop++] = null;
            (intStack)[stackTop - 1] = ((int[])(objectStack)[stackTop - 1]).length;
            stackTop--;
            (objectStack)[stackTop] = null;
            break;

         case 27:
            (intStack)[stackTop++] = 7;
            break;

         case 28:
            (intStack)[stackTop] = (intStack)[stackTop - 1];
            stackTop++;
            break;

         case 29:
            (objectStack)[stackTop++] = (objectStack)[8];
            (objectStack)[stackTop++] = (objectStack)[8];
            break;

         case 30:
            stackTop--;
            {
               Object __swapObject__ = (objectStack)[stackTop];
               (objectStack)[stackTop] = null;
               (objectStack)[10] = __swapObject__;
            }
            break;

         case 31:
            (objectStack)[stackTop++] = null;
            (intStack)[stackTop - 1] = ((int[])(objectStack)[stackTop - 1]).length;
            (objectStack)[stackTop - 1] = null;
            break;

         // Passes the popped int through unchanged, so condition can hold values other than 0 and
         // 1.
         case 32:
            condition = (intStack)[--stackTop];
            break;

         case 33:
            (intStack)[stackTop++] = 15;
            break;

         case 34:
            (intStack)[stackTop++] = 30;
            break;

         case 35:
            (intStack)[stackTop++] = 0;
            break;

         case 36:
            (intStack)[stackTop++] = 1;
            break;

         // Clears object cells from stackTop - 1 down to 0, then restarts the stack with
         // inputObject as its only entry; registers at 8 and above are cleared only when the stack
         // had reached them, and with stackTop 0 the loop starts at -1 and clears nothing.
         case 37:
            stackTop--;
            for (int i = stackTop; i >= 0; i--) {
               (objectStack)[i] = null;
            }
            stackTop = 0;
            (objectStack)[stackTop++] = inputObject;
            break;

         case 38:
            (intStack)[stackTop++] = 125;
            break;

         case 39:
            (intStack)[stackTop++] = 57;
            break;

         // Adds the top two and copies the sum into the cell above, leaving it duplicated; [3, 4]
         // becomes [7, 7].
         case 40:
            stackTop--;
            (intStack)[stackTop - 1] = (intStack)[stackTop - 1] + (intStack)[stackTop];
            stackTop++;
            (intStack)[stackTop - 1] = (intStack)[stackTop - 2];
            break;

         // Reduces the top modulo 128; 300 becomes 44.
         case 41:
            (intStack)[stackTop++] = 128;
            stackTop--;
            (intStack)[stackTop - 1] = (intStack)[stackTop - 1] % (intStack)[stackTop];
            break;

         case 42:
            (objectStack)[stackTop++] = null;
            break;

         case 43:
            (intStack)[stackTop++] = 55;
            break;

         case 44:
            (intStack)[stackTop++] = 87;
            break;

         case 45:
            (objectStack)[stackTop] = (objectStack)[stackTop - 1];
            stackTop++;
            break;

         // Stores the remainder in the cell below the divisor, then lowers stackTop past that
         // result too and clears the object side there, so stackTop ends two lower.
         case 46:
            stackTop--;
            (intStack)[stackTop - 1] = (intStack)[stackTop - 1] % (intStack)[stackTop];
            stackTop--;
            (objectStack)[stackTop] = null;
            break;

         case 47:
            (intStack)[stackTop++] = 75;
            break;

         // Pushes register 8 twice and moves the second copy into register 10, so the stack grows
         // by one and register 10 equals register 8.
         case 48:
            (objectStack)[stackTop++] = (objectStack)[8];
            (objectStack)[stackTop++] = (objectStack)[8];
            stackTop--;
            {
               Object __swapObject__ = (objectStack)[stackTop];
               (objectStack)[stackTop] = null;
               (objectStack)[10] = __swapObject__;
            }
            break;

         // Because 2 % 2 is 0, the net effect is a single 0 pushed.
         case 49:
            (intStack)[stackTop++] = 2;
            (intStack)[stackTop++] = 2;
            stackTop--;
            (intStack)[stackTop - 1] = (intStack)[stackTop - 1] % (intStack)[stackTop];
            break;

         case 50:
            (intStack)[stackTop++] = 69;
            stackTop--;
            (intStack)[stackTop - 1] = (intStack)[stackTop - 1] + (intStack)[stackTop];
            break;

         case 51:
            (intStack)[stackTop++] = 99;
            break;

         case 52:
            (intStack)[stackTop++] = 65;
            break;

         case 53:
            (intStack)[stackTop++] = 98;
            (intStack)[stackTop++] = 0;
            break;

         // Stores the quotient in the cell below the divisor, then lowers stackTop past it and
         // clears the object side there; a zero divisor throws ArithmeticException before anything
         // is cleared, and division truncates toward zero, so -7 / 2 gives -3.
         case 54:
            stackTop--;
            (intStack)[stackTop - 1] = (intStack)[stackTop - 1] / (intStack)[stackTop];
            (objectStack)[--stackTop] = null;
            break;

         case 55:
            (intStack)[stackTop++] = 53;
            break;

         case 56:
            (intStack)[stackTop++] = 89;
            break;

         case 57:
            (intStack)[stackTop++] = 42;
            break;

         // Pops an object and sets condition to 1 only when it was null.
         case 58:
            {
               Object __swapObject__ = (objectStack)[--stackTop];
               (objectStack)[stackTop] = null;
               condition = __swapObject__ == null? (1): (0);
            }
            break;

         case 59:
            (objectStack)[9] = (objectStack)[--stackTop];
            (objectStack)[stackTop] = null;
            break;

         case 60:
            stackTop--;
            (objectStack)[stackTop] = null;
            stackTop--;
            (objectStack)[stackTop] = null;
            break;

         case 61:
            (intStack)[stackTop++] = -1;
            break;

         case 62:
            (intStack)[stackTop++] = 48;
            break;

         // Subtracts the top from the second and truncates to an unsigned 16-bit char value; 53 -
         // 48 gives 5, while 5 - 48 gives 65493 instead of -43.
         case 63:
            stackTop--;
            (intStack)[stackTop - 1] = (intStack)[stackTop - 1] - (intStack)[stackTop];
            (intStack)[stackTop - 1] = (char)((intStack)[stackTop - 1]);
            break;

         // Reads the long side of the argument window opened by opcode 3.
         case 64:
            loadedLong = longStack[readIndex++];
            break;

         case 65:
            // Only the long side of the cell is written; its int and object sides keep what they
            // held.
            longStack[stackTop++] = 0L;
            break;

         // Pops the top into register 9 and pushes it back, so the stack is unchanged and register
         // 9 refers to the top object.
         case 66:
            (objectStack)[9] = (objectStack)[--stackTop];
            (objectStack)[stackTop] = null;
            (objectStack)[stackTop] = (objectStack)[9];
            stackTop++;
            break;

         // Shifts the top right by 8 with sign extension, then keeps 16 bits; 0x1234 becomes 0x12,
         // and -256 becomes 65535.
         case 67:
            (intStack)[stackTop++] = 8;
            stackTop--;
            (intStack)[stackTop - 1] = (intStack)[stackTop - 1] >> (intStack)[stackTop];
            (intStack)[stackTop - 1] = (char)((intStack)[stackTop - 1]);
            break;

         case 68:
            (intStack)[stackTop - 1] = (char)((intStack)[stackTop - 1]);
            break;

         case 69:
            (intStack)[stackTop++] = 16;
            break;

         // Takes three ints a, b, c from bottom to top and leaves a - (b >> c); with 10, 16, 2 the
         // result is 10 - 4 = 6.
         case 70:
            stackTop--;
            (intStack)[stackTop - 1] = (intStack)[stackTop - 1] >> (intStack)[stackTop];
            stackTop--;
            (intStack)[stackTop - 1] = (intStack)[stackTop - 1] - (intStack)[stackTop];
            break;

         case 71:
            stackTop--;
            (objectStack)[stackTop] = null;
            stackTop--;
            (objectStack)[stackTop] = null;
            stackTop--;
            (objectStack)[stackTop] = null;
            break;

         // Pops the top into register 9 and the entry below it into register 10.
         case 72:
            (objectStack)[9] = (objectStack)[--stackTop];
            (objectStack)[stackTop] = null;
            (objectStack)[10] = (objectStack)[--stackTop];
            (objectStack)[stackTop] = null;
            break;

         // Pops three objects, the top into 11, the next into 12 and the third into 13.
         case 73:
            (objectStack)[11] = (objectStack)[--stackTop];
            (objectStack)[stackTop] = null;
            (objectStack)[12] = (objectStack)[--stackTop];
            (objectStack)[stackTop] = null;
            (objectStack)[13] = (objectStack)[--stackTop];
            (objectStack)[stackTop] = null;
            break;

         case 74:
            (objectStack)[14] = (objectStack)[--stackTop];
            (objectStack)[stackTop] = null;
            break;

         case 75:
            (objectStack)[stackTop++] = (objectStack)[14];
            (objectStack)[stackTop++] = (objectStack)[13];
            break;

         // Pushing 12 before 11 restores the two top entries saved by opcode 73 in their original
         // bottom-to-top order.
         case 76:
            (objectStack)[stackTop++] = (objectStack)[12];
            (objectStack)[stackTop++] = (objectStack)[11];
            (objectStack)[stackTop++] = (objectStack)[10];
            break;

         case 77:
            (intStack)[stackTop++] = 29;
            stackTop--;
            (intStack)[stackTop - 1] = (intStack)[stackTop - 1] + (intStack)[stackTop];
            break;

         // Unhandled opcodes change no field and come back to the caller; opcode 0 also lands here
         // and returns 0, the same value as a handled opcode.
         default:
            return opcode;
      }
      return 0;
   }


   /**
    * Puts input in register 8 and extra in register 9, empties the stack and sets readIndex to -1,
    * so no argument window is open until opcode 3 runs.
    */
   public pinPosition(Object input, Object extra) {
      (objectStack)[8] = input;
      (objectStack)[9] = extra;
      stackTop = readIndex = 0;
      --readIndex;
   }


   /**
    * Leaves register 9 null, so opcode 2 pushes null until opcode 59, 66 or 72 stores something
    * there.
    */
   public pinPosition(Object input) {
      (objectStack)[8] = input;
      stackTop = readIndex = 0;
      --readIndex;
   }
}
