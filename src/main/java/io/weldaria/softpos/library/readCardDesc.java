/*
 * Interprets single opcodes against a small operand machine whose int and object stacks are
 * parallel eight-slot arrays sharing one stack pointer, so a push to either array moves the same
 * index. A caller sets operand or inputObject first, then calls execute once per instruction and
 * reads results back from intRegister and result. The constructors seed object slots 5 to 7, which
 * opcodes 5, 7, 8, 11 and 43 copy onto the stack. Opcode 2 fixes readIndex, and opcodes 3 and 10
 * then read entries upward from it.
 */
package io.weldaria.softpos.library;

public class readCardDesc {
   /**
    * Read by opcode 2 as the count of entries to drop and by opcode 4 as the value to push, so it
    * must be set before either call.
    */
   public int operand;
   /**
    * Index i here and index i of objectStack form one stack entry under the shared stackPointer; a
    * push while the pointer is 8 throws ArrayIndexOutOfBoundsException.
    */
   private final int[] intStack = new int[8];
   private final long[] longStack = new long[8];
   private final float[] floatStack = new float[8];
   private final double[] doubleStack = new double[8];
   /**
    * Slots 5, 6 and 7 also hold the constructor arguments, so entries pushed that high share those
    * cells.
    */
   private final Object[] objectStack = new Object[8];
   /**
    * Set by opcodes 6, 10, 12, 21 and 29; opcodes 12, 21 and 29 store only 1 or 0.
    */
   public int intRegister;
   public long longRegister;
   public float floatRegister;
   public double doubleRegister;
   /**
    * Filled by opcodes 3 and 13.
    */
   public Object result;
   public long scratchLong;
   public float scratchFloat;
   public double scratchDouble;
   private int stackPointer;
   /**
    * Starts at -1, so running opcode 3 or 10 before opcode 2 throws
    * ArrayIndexOutOfBoundsException.
    */
   private int readIndex;
   /**
    * Pushed by opcode 1 and placed at slot 0 by opcode 36.
    */
   public Object inputObject;

   public readCardDesc(Object first, Object second, Object third) {
      this.objectStack[5] = first;
      this.objectStack[6] = second;
      this.objectStack[7] = third;
      this.stackPointer = 0;
      this.readIndex = -1;
   }

   /**
    * Slot 7 stays null here until opcode 5 stores into it.
    */
   public readCardDesc(Object first, Object second) {
      this.objectStack[5] = first;
      this.objectStack[6] = second;
      this.stackPointer = 0;
      this.readIndex = -1;
   }

   // Runs one stack-machine instruction; returns 0 if the opcode was handled, otherwise the opcode itself.
   public int execute(int opcode) {
      // Opcode 0 falls to the default and also returns 0, so a zero result cannot tell it apart
      // from a handled opcode.
      switch (opcode) {
         case 1:
            this.objectStack[this.stackPointer++] = this.inputObject;
            break;
         case 2:
            // With stackPointer 4 and operand 3, both stackPointer and readIndex become 1; entries
            // 1 to 3 stay in the arrays for opcodes 3 and 10 to read.
            this.stackPointer -= this.operand;
            this.readIndex = this.stackPointer;
            break;
         case 3:
            // Reads upward from readIndex and clears each object slot it hands out, leaving
            // stackPointer unchanged.
            this.result = this.objectStack[this.readIndex];
            this.objectStack[this.readIndex++] = null;
            break;
         case 4:
            this.intStack[this.stackPointer++] = this.operand;
            break;
         case 5: {
            // Replaces the top object with slot 5's value and saves the displaced object into slot
            // 7, where opcode 11 can push it later.
            Object popped = this.objectStack[--this.stackPointer];
            this.objectStack[this.stackPointer] = null;
            this.objectStack[7] = popped;
            this.objectStack[this.stackPointer++] = this.objectStack[5];
            break;
         }
         case 6:
            this.intRegister = this.intStack[--this.stackPointer];
            break;
         case 7:
            this.objectStack[this.stackPointer++] = this.objectStack[6];
            break;
         case 8:
            this.objectStack[this.stackPointer++] = this.objectStack[5];
            break;
         case 9:
            this.intStack[this.stackPointer++] = 1;
            break;
         case 10:
            this.intRegister = this.intStack[this.readIndex++];
            break;
         case 11:
            this.objectStack[this.stackPointer++] = this.objectStack[7];
            break;
         case 12: {
            this.stackPointer -= 2;
            Object first = this.objectStack[this.stackPointer];
            this.objectStack[this.stackPointer] = null;
            Object second = this.objectStack[this.stackPointer + 1];
            this.objectStack[this.stackPointer + 1] = null;
            // Compares references with ==, not equals, so two distinct but equal objects give 0.
            this.intRegister = first == second ? 1 : 0;
            break;
         }
         case 13: {
            // Moves the top object into result and clears the slot without lowering stackPointer,
            // so the entry still counts toward the depth.
            Object top = this.objectStack[this.stackPointer - 1];
            this.objectStack[this.stackPointer - 1] = null;
            this.result = top;
            break;
         }
         case 14:
            // Leaves two entries of 2 on the int stack.
            this.intStack[this.stackPointer++] = 2;
            ++this.stackPointer;
            this.intStack[this.stackPointer - 1] = 2;
            break;
         case 15:
            // Lowers the pointer by two in all: the second entry is reduced modulo the top, then
            // that slot is popped too and its object cleared; a zero divisor throws
            // ArithmeticException.
            this.stackPointer--;
            this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
            this.objectStack[--this.stackPointer] = null;
            break;
         case 16:
            // The net effect is one pushed 0, since 2 % 2 leaves 0 in the first of the two pushed
            // slots.
            this.intStack[this.stackPointer++] = 2;
            this.intStack[this.stackPointer++] = 2;
            this.stackPointer--;
            this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
            break;
         case 17:
            this.objectStack[--this.stackPointer] = null;
            break;
         case 18:
            break;
         case 19:
            // Adds 49 to the top and then duplicates the sum; for a top of 10 the stack ends with
            // 59, 59.
            this.intStack[this.stackPointer++] = 49;
            this.stackPointer--;
            this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
            this.stackPointer++;
            this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
            break;
         case 20:
            // Reduces the top modulo 128 in place; 300 becomes 44, while -5 stays -5 because
            // Java's remainder keeps the dividend's sign.
            this.intStack[this.stackPointer++] = 128;
            this.stackPointer--;
            this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
            break;
         case 21:
            // Pops the top and stores 1 for nonzero, whereas opcode 29 stores 1 for zero.
            this.intRegister = this.intStack[--this.stackPointer] != 0 ? 1 : 0;
            break;
         case 22:
            this.intStack[this.stackPointer++] = 2;
            this.stackPointer--;
            this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
            break;
         case 23:
            this.intStack[this.stackPointer++] = 51;
            this.stackPointer--;
            this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
            break;
         case 24:
            this.stackPointer++;
            // Duplicates the top int entry.
            this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
            break;
         case 25:
            this.intStack[this.stackPointer++] = 2;
            break;
         case 26:
            // Pops the divisor and leaves the remainder in the entry below it.
            this.stackPointer--;
            this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
            break;
         case 27:
            this.intStack[this.stackPointer++] = 105;
            this.stackPointer--;
            this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
            break;
         case 28:
            this.intStack[this.stackPointer++] = 128;
            break;
         case 29:
            this.intRegister = this.intStack[--this.stackPointer] == 0 ? 1 : 0;
            break;
         case 30: {
            this.objectStack[this.stackPointer++] = null;
            Object array = this.objectStack[this.stackPointer - 1];
            this.objectStack[this.stackPointer - 1] = null;
            this.intStack[this.stackPointer - 1] = ((int[]) array).length;
            this.stackPointer--;
            this.objectStack[this.stackPointer] = null;
            break;
         }
         case 31:
            this.intStack[this.stackPointer++] = 69;
            break;
         case 32:
            // Adds the top two entries, duplicates the sum and pushes 128, ready for opcode 26;
            // with 5 and 7 on top the stack ends 12, 12, 128.
            this.stackPointer--;
            this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
            this.stackPointer++;
            this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
            this.intStack[this.stackPointer++] = 128;
            break;
         case 33:
            this.intStack[this.stackPointer++] = 0;
            break;
         case 34:
            this.intStack[this.stackPointer++] = 36;
            break;
         case 35:
            this.intStack[this.stackPointer++] = 1;
            break;
         case 36:
            // Clears only the object slots below the pointer; int values stay in place, and the
            // machine restarts with a single entry holding inputObject.
            for (int index = this.stackPointer - 1; index >= 0; index--) {
               this.objectStack[index] = null;
            }

            this.stackPointer = 1;
            this.objectStack[0] = this.inputObject;
            break;
         case 37:
            this.intStack[this.stackPointer++] = 73;
            break;
         case 38:
            this.stackPointer--;
            this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
            this.stackPointer++;
            this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
            break;
         case 39:
            this.intStack[this.stackPointer++] = 31;
            this.stackPointer--;
            this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
            this.stackPointer++;
            this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
            break;
         case 40:
            this.objectStack[this.stackPointer++] = null;
            break;
         case 41:
            this.intStack[this.stackPointer++] = 121;
            this.stackPointer--;
            this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
            break;
         case 42:
            // Keeps the top value and pushes its remainder modulo 128 above it; a top of 200
            // becomes 200, 72.
            this.stackPointer++;
            this.intStack[this.stackPointer - 1] = this.intStack[this.stackPointer - 2];
            this.intStack[this.stackPointer++] = 128;
            this.stackPointer--;
            this.intStack[this.stackPointer - 1] %= this.intStack[this.stackPointer];
            break;
         case 43:
            // Pushes slot 5 and then slot 6, so slot 6's object ends on top.
            this.objectStack[this.stackPointer++] = this.objectStack[5];
            this.objectStack[this.stackPointer++] = this.objectStack[6];
            break;
         case 44:
            this.intStack[this.stackPointer++] = 95;
            break;
         case 45:
            this.intStack[this.stackPointer++] = 0;
            break;
         case 46:
            this.intStack[this.stackPointer++] = 23;
            this.stackPointer--;
            this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
            break;
         case 47: {
            Object array = this.objectStack[this.stackPointer - 1];
            this.objectStack[this.stackPointer - 1] = null;
            this.intStack[this.stackPointer - 1] = ((int[]) array).length;
            this.objectStack[--this.stackPointer] = null;
            break;
         }
         case 48:
            this.intStack[this.stackPointer++] = 77;
            break;
         case 49:
            this.stackPointer--;
            this.intStack[this.stackPointer - 1] += this.intStack[this.stackPointer];
            break;
         case 50:
            this.intStack[this.stackPointer++] = 83;
            break;
         case 51:
            this.intStack[this.stackPointer++] = 45;
            break;
         default:
            // Unhandled opcodes come back unchanged for the caller to process.
            return opcode;
      }

      return 0;
   }
}
