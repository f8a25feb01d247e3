/*
 * Interprets one opcode per call over parallel typed stacks that share a single stackTop, so an
 * object, an int and a long occupy the same position. The three constructor values sit at object
 * indexes 3, 4 and 5 and are pushed by opcodes 10, 1 and 5. Index 6 works as a spare register,
 * written by opcode 15 and read by opcode 16. Callers load operand, input or longValue before the
 * opcodes that read them and read flag, lastPopped or longRegister afterwards. Opcode 3 drops
 * operand entries and points readIndex at the first of them, after which opcodes 4, 9 and 25 read
 * them upward in push order.
 */
package io.weldaria.softpos.trustsdk.common.interpreter;

/**
 * Small stack machine that runs one opcode per call to {@link #execute(int)}.
 * Returns 0 when the opcode was handled and the opcode itself when it is unknown.
 */
public class ThreeSlotStackMachine {
   /**
    * Indexes 3 to 6 share this array with the stack, so a depth of four overwrites the first
    * constructor value, and deeper pushes overwrite the others and then the spare register.
    */
   private final Object[] objectStack = new Object[7];
   private int stackTop;
   public int operand;

   public Object input;
   public Object lastPopped;
   private final int[] intStack = new int[7];
   private final long[] longStack = new long[7];
   private final float[] floatStack = new float[7];
   private final double[] doubleStack = new double[7];
   public long longRegister;
   public long longValue;
   private int readIndex;
   public int flag;
   public float floatRegister;
   public float floatResult;

   public double doubleValue;
   public double doubleRegister;

   public ThreeSlotStackMachine(Object first, Object second, Object third) {
      this.objectStack[3] = first;
      this.objectStack[4] = second;
      this.objectStack[5] = third;
      this.stackTop = 0;
      this.readIndex = -1;
   }

   public int execute(int opcode) {
      switch(opcode) {
      case 1:
         this.objectStack[this.stackTop++] = this.objectStack[4];
         return 0;
      case 2:
         this.objectStack[this.stackTop++] = this.input;
         return 0;
      case 3:
         // Example: stackTop 4 and operand 3 leave both at 1, so reads start at entry 1, the
         // earliest of the three dropped.
         this.readIndex = this.stackTop -= this.operand;
         return 0;
      case 4:
         this.lastPopped = this.objectStack[this.readIndex++];
         this.objectStack[this.readIndex - 1] = null;
         return 0;
      case 5:
         this.objectStack[this.stackTop++] = this.objectStack[5];
         return 0;
      case 6:
         this.intStack[this.stackTop++] = this.operand;
         return 0;
      case 7:
         this.flag = this.intStack[--this.stackTop] != 0 ? 1 : 0;
         return 0;
      case 8:
         this.longStack[this.stackTop++] = this.longValue;
         return 0;
      case 9:
         // Reads the long stack, not the int stack, at readIndex, so the dropped entry must have
         // been pushed by opcode 8 to hold a meaningful value.
         this.longRegister = this.longStack[this.readIndex++];
         return 0;
      case 10:
         this.objectStack[this.stackTop++] = this.objectStack[3];
         return 0;
      case 11:
         // Pops and tests the object for null, clearing the slot so that the stack holds no stale
         // reference.
         this.flag = this.objectStack[--this.stackTop] != null ? 1 : 0;
         this.objectStack[this.stackTop] = null;
         return 0;
      case 12:
         ++this.stackTop;
         this.objectStack[this.stackTop - 1] = this.objectStack[this.stackTop - 2];
         return 0;
      case 13:
         this.objectStack[--this.stackTop] = null;
         return 0;
      case 14:
         --this.stackTop;
         this.objectStack[this.stackTop] = null;
         ++this.stackTop;
         // Replaces the top object with the first constructor value and leaves the depth
         // unchanged.
         this.objectStack[this.stackTop - 1] = this.objectStack[3];
         return 0;
      case 15:
         Object popped = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         // Moves the top object into index 6; opcode 16 pushes it back, so a value can survive
         // other pushes and pops in between.
         this.objectStack[6] = popped;
         return 0;
      case 16:
         this.objectStack[this.stackTop++] = this.objectStack[6];
         return 0;
      case 17:
         this.lastPopped = this.objectStack[this.stackTop - 1];
         // Leaves stackTop unchanged, so the emptied slot still counts toward the depth until a
         // later pop.
         this.objectStack[this.stackTop - 1] = null;
         return 0;
      case 18:
         this.intStack[this.stackTop++] = 2;
         return 0;
      case 19:
         --this.stackTop;
         // Trace for [x, 2]: the divisor is popped and x becomes x % 2, then a second pop removes
         // that entry as well, leaving the remainder in the int slot just above the new top.
         this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
         this.objectStack[--this.stackTop] = null;
         return 0;
      case 20:
         this.intStack[this.stackTop++] = 2;
         // Followed by opcode 21, this leaves 2 % 2 = 0 as one extra int.
         this.intStack[this.stackTop++] = 2;
         return 0;
      case 21:
         --this.stackTop;
         this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
         return 0;
      case 22:
         break;
      case 23:
         this.intStack[this.stackTop++] = 29;
         --this.stackTop;
         // Adds 29 and then duplicates, so 100 becomes [129, 129]; opcode 32 does the same with
         // 23, giving [123, 123].
         this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
         ++this.stackTop;
         this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
         break;
      case 24:
         this.intStack[this.stackTop++] = 128;
         return 0;
      case 25:
         this.flag = this.intStack[this.readIndex++];
         return 0;
      case 26:
         this.intStack[this.stackTop++] = 2;
         --this.stackTop;
         this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
         return 0;
      case 27:
         this.intStack[this.stackTop++] = 79;
         return 0;
      case 28:
         --this.stackTop;
         this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
         return 0;
      case 29:
         ++this.stackTop;
         this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
         // Duplicates the top and pushes 128, so that opcode 21 turns [x] into [x, x % 128]; the
         // remainder keeps the sign of x.
         this.intStack[this.stackTop++] = 128;
         return 0;
      case 30:
         this.flag = this.intStack[--this.stackTop] == 0 ? 1 : 0;
         return 0;
      case 31:
         this.objectStack[this.stackTop++] = null;
         Object top = this.objectStack[this.stackTop - 1];
         this.objectStack[this.stackTop - 1] = null;
         this.intStack[this.stackTop - 1] = ((int[])top).length;
         return 0;
      case 32:
         this.intStack[this.stackTop++] = 23;
         --this.stackTop;
         this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
         ++this.stackTop;
         this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
         return 0;
      case 33:
         this.intStack[this.stackTop++] = 5;
         return 0;
      case 34:
         this.intStack[this.stackTop++] = 2;
         --this.stackTop;
         this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
         this.objectStack[--this.stackTop] = null;
         return 0;
      case 35:
         this.flag = this.intStack[--this.stackTop];
         return 0;
      case 36:
         this.intStack[this.stackTop++] = 80;
         return 0;
      case 37:
         this.intStack[this.stackTop++] = 69;
         return 0;
      case 38:
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 39:
         this.intStack[this.stackTop++] = 1;
         return 0;
      case 40:
         // Clears only object slots below stackTop, so a slot from index 3 upward keeps its value
         // only while the depth does not exceed its index; the int and long stacks keep their
         // contents.
         for(int index = this.stackTop - 1; index >= 0; --index) {
            this.objectStack[index] = null;
         }

         this.stackTop = 1;
         this.objectStack[0] = this.input;
         return 0;
      default:
         // Unknown opcodes leave all state untouched and return the opcode, which is distinct from
         // the handled result 0.
         return opcode;
      }

      return 0;
   }
}
