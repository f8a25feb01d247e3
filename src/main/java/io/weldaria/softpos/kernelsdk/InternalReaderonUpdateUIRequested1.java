/*
 * Runs one opcode per executeOp call over an int stack and an object stack that share the single
 * index topOfStack, so a push or pop moves both depths at once even when an opcode writes only one
 * array. Constructor arguments sit in fixed object slots 5, 6 and 7, which opcodes 6, 7, 10, 33
 * and 46 read and opcode 9 rewrites at slot 6. Callers pass values in through the public input and
 * operand fields and read them back through result and flag. Opcode 3 must run before 4 or 18,
 * since readPos starts at -1. executeOp returns 0 when it handles the opcode and returns the
 * opcode itself otherwise.
 */
package io.weldaria.softpos.kernelsdk;

/**
 * Small stack machine: each call to {@link #executeOp(int)} runs one opcode
 * against the int and object stacks.
 */
public class InternalReaderonUpdateUIRequested1 {
   private final int[] intStack;
   private final long[] longStack;
   private final float[] floatStack;
   private final double[] doubleStack;
   /**
    * Slots 5 to 7 hold the constructor arguments, but pushes use the same array, so a push at
    * depth 5 or more lands on those slots.
    */
   private final Object[] objectStack;
   /**
    * Next free index, shared by intStack and objectStack.
    */
   private int topOfStack;
   /**
    * Cursor for sequential reads by opcodes 4 and 18; it is -1 until opcode 3 sets it.
    */
   private int readPos;
   public Object result;
   public double scratchDouble;
   public Object input;
   public long scratchLong2;
   public float scratchFloat;
   /**
    * Set to 0 or 1 by opcodes 11, 20 and 27, and to a raw int by opcodes 18 and 28.
    */
   public int flag;
   public float scratchFloat2;
   public double scratchDouble2;
   public long scratchLong;
   /**
    * Count of entries that opcode 3 drops, or the value that opcode 5 pushes.
    */
   public int operand;

   public int executeOp(int opCode) {
      switch(opCode) {
      case 1:
         this.objectStack[this.topOfStack++] = this.input;
         break;
      case 2:
         --this.topOfStack;
         this.objectStack[this.topOfStack] = null;
         break;
      case 3:
         // Drops operand entries at once and points readPos at the first of them, so repeated
         // opcode 4 calls return them in push order; for example, top 5 and operand 2 leave top 3
         // and readPos 3.
         this.topOfStack -= this.operand;
         this.readPos = this.topOfStack;
         break;
      case 4:
         Object[] objectStack = this.objectStack;
         // Each read clears its slot, so a dropped entry is handed out only once.
         int currentPos = this.readPos++;
         this.result = objectStack[currentPos];
         this.objectStack[currentPos] = null;
         break;
      case 5:
         this.intStack[this.topOfStack++] = this.operand;
         break;
      case 6:
         this.objectStack[this.topOfStack++] = this.objectStack[5];
         break;
      case 7:
         // Depth ends where it started: the top object is replaced by the slot 6 value.
         int top = --this.topOfStack;
         this.objectStack[top] = null;
         this.topOfStack = top + 1;
         this.objectStack[top] = this.objectStack[6];
         break;
      case 8:
         // Copies only the top object; intStack at the new index keeps whatever it held.
         this.objectStack[this.topOfStack] = this.objectStack[this.topOfStack - 1];
         ++this.topOfStack;
         break;
      case 9:
         objectStack = this.objectStack;
         // Pops the top object into slot 6, where opcodes 7, 10 and 46 later read it.
         top = --this.topOfStack;
         Object value = objectStack[top];
         this.objectStack[top] = null;
         this.objectStack[6] = value;
         break;
      case 10:
         this.objectStack[this.topOfStack++] = this.objectStack[6];
         break;
      case 11:
         objectStack = this.objectStack;
         top = this.topOfStack - 2;
         Object first = objectStack[top];
         this.objectStack[top] = null;
         objectStack = this.objectStack;
         int secondPos = this.topOfStack - 1;
         Object second = objectStack[secondPos];
         this.objectStack[secondPos] = null;
         this.topOfStack = top;
         // This is a reference comparison, not equals, and both operands are popped and cleared.
         this.flag = first == second?1:0;
         break;
      case 12:
         objectStack = this.objectStack;
         // Takes the top object and clears its slot but leaves topOfStack unchanged, unlike opcode
         // 2.
         int lastPos = this.topOfStack - 1;
         this.result = objectStack[lastPos];
         this.objectStack[lastPos] = null;
         break;
      case 13:
         this.intStack[this.topOfStack++] = 2;
         break;
      case 14:
         top = this.topOfStack;
         int[] intStack = this.intStack;
         this.topOfStack = top - 1;
         // With top T, the remainder of intStack[T-2] by intStack[T-1] is stored at T-2 and
         // topOfStack ends at T-2, one lower than opcode 19 leaves it; for example, 7 and 3 at
         // indices 0 and 1 give 1 at index 0 and topOfStack 0. A zero divisor throws
         // ArithmeticException.
         int remainder = intStack[top - 2] % intStack[this.topOfStack];
         this.topOfStack = top - 2;
         intStack[this.topOfStack] = remainder;
         this.objectStack[this.topOfStack] = null;
         break;
      case 15:
         top = this.topOfStack;
         // Pushes 2 and 2 and then reduces them, so the net effect is one pushed 0, since 2 % 2 is
         // 0.
         this.intStack[top++] = 2;
         this.intStack[top++] = 2;
         this.topOfStack = top - 1;
         this.intStack[top - 2] %= this.intStack[top - 1];
         break;
      case 16:
         top = this.topOfStack;
         this.topOfStack = top + 1;
         intStack = this.intStack;
         this.topOfStack = top + 1;
         // Adds 65 to the top int and pushes a copy of the sum; for example, 10 becomes 75, 75 and
         // the depth grows by one.
         intStack[top] = 65;
         this.topOfStack = top;

         this.intStack[top - 1] += this.intStack[top];
         this.intStack[top] = this.intStack[top - 1];
         this.topOfStack = top + 1;
         break;
      case 17:
         top = this.topOfStack;
         this.topOfStack = top + 1;
         intStack = this.intStack;
         this.topOfStack = top + 1;
         // Reduces the top int modulo 128 in place; Java keeps the sign of the dividend, so 300
         // gives 44 while -1 stays -1.
         intStack[top] = 128;
         this.topOfStack = top;
         this.intStack[top - 1] %= this.intStack[top];
         break;
      case 18:
         // Reads the next value at readPos into flag and advances the cursor.
         this.flag = this.intStack[this.readPos++];
         break;
      case 19:
         top = this.topOfStack;
         this.topOfStack = top - 1;
         // Pops the divisor and keeps the remainder on the stack; a zero divisor throws
         // ArithmeticException.
         this.intStack[top - 2] %= this.intStack[this.topOfStack];
         break;
      case 20:
         this.flag = this.intStack[--this.topOfStack] != 0?1:0;
         break;
      case 21:
         this.intStack[this.topOfStack++] = 4;
         break;
      case 22:
         top = this.topOfStack;
         this.topOfStack = top + 1;
         intStack = this.intStack;
         this.topOfStack = top + 1;
         intStack[top] = 3;
         this.topOfStack = top;
         // Multiplies the top int by 3 in place, using index top only as scratch.
         this.intStack[top - 1] *= this.intStack[this.topOfStack];
         break;
      case 23:
         this.intStack[this.topOfStack++] = 73;
         break;
      case 24:
         top = this.topOfStack;
         this.topOfStack = top - 1;
         int sumPos = top - 2;
         // Sums the top two ints and writes the sum into both, so the depth stays the same; for
         // example, 4 and 5 become 9 and 9.
         this.intStack[sumPos] += this.intStack[this.topOfStack++];
         this.topOfStack = top;
         this.intStack[this.topOfStack - 1] = this.intStack[top - 2];
         break;
      case 25:
         top = this.topOfStack;
         this.topOfStack = top + 1;
         intStack = this.intStack;
         this.topOfStack = top + 1;
         intStack[top] = 45;
         this.topOfStack = top;
         this.intStack[top - 1] += this.intStack[this.topOfStack];
         this.intStack[top] = this.intStack[top - 1];
         this.topOfStack = top + 1;
         break;
      case 26:
         this.intStack[this.topOfStack++] = 128;
         break;
      case 27:
         this.flag = this.intStack[--this.topOfStack] == 0?1:0;
         break;
      case 28:
         this.flag = this.intStack[--this.topOfStack];
         break;
      case 29:
         this.intStack[this.topOfStack++] = 1;
         break;
      case 30:
         this.intStack[this.topOfStack++] = 56;
         break;
      case 31:
         this.intStack[this.topOfStack++] = 0;
         break;
      case 32:
         this.intStack[this.topOfStack++] = 1;
         break;
      case 33:
         // Slot 7 is set only by the three-argument constructor, so after the two-argument one
         // this pushes null.
         this.objectStack[this.topOfStack++] = this.objectStack[7];
         break;
      case 34:
         top = this.topOfStack;
         this.topOfStack = top + 1;
         intStack = this.intStack;
         this.topOfStack = top + 1;
         intStack[top] = 2;
         this.topOfStack = top;
         this.intStack[top - 1] %= this.intStack[this.topOfStack];
         break;
      case 35:
         break;
      case 36:
         this.intStack[this.topOfStack++] = 93;
         break;
      case 37:
         top = this.topOfStack;
         this.topOfStack = top - 1;
         int addPos = top - 2;
         this.intStack[addPos] += this.intStack[this.topOfStack++];
         this.topOfStack = top;
         this.intStack[this.topOfStack - 1] = this.intStack[top - 2];
         // Works like opcode 24, then pushes 128 on top of the summed pair.
         this.intStack[this.topOfStack++] = 128;
         break;
      case 38:
         this.intStack[this.topOfStack++] = 24;
         break;
      case 39:
         this.intStack[this.topOfStack++] = 0;
         break;
      case 40:
         top = this.topOfStack;
         this.topOfStack = top - 1;
         // Integer division truncates toward zero, so -7 / 2 gives -3; a zero divisor throws
         // ArithmeticException.
         this.intStack[top - 2] /= this.intStack[this.topOfStack];
         break;
      case 41:
         // Clears every object slot below topOfStack, then restarts the stack with input alone at
         // index 0; slots at or above the old top are kept, including 5 to 7 when topOfStack was 5
         // or less.
         int index = this.topOfStack - 1;

         while(index >= 0) {
            this.objectStack[index] = null;
            --index;
         }

         this.objectStack[0] = this.input;
         this.topOfStack = 1;
         break;
      case 42:
         top = this.topOfStack;
         // Pushes two 2s without reducing them, unlike opcode 15.
         this.intStack[top++] = 2;
         this.intStack[top++] = 2;
         this.topOfStack = top;
         break;
      case 43:
         this.intStack[this.topOfStack++] = 99;
         break;
      case 44:
         top = this.topOfStack;
         this.topOfStack = top + 1;
         // Adds 5 to the top int in place; index top is only scratch, and the depth is unchanged.
         this.intStack[top] = 5;
         this.topOfStack = top;
         this.intStack[top - 1] += this.intStack[this.topOfStack];
         break;
      case 45:
         top = this.topOfStack;
         this.topOfStack = top + 1;
         // Duplicates the top int.
         this.intStack[top] = this.intStack[top - 1];
         break;
      case 46:
         top = this.topOfStack;
         // Pushes slot 5 and then slot 6, leaving slot 6's value on top.
         this.objectStack[top] = this.objectStack[5];
         this.objectStack[top + 1] = this.objectStack[6];
         this.topOfStack = top + 2;
         break;
      case 47:
         this.intStack[this.topOfStack++] = 67;
         break;
      case 48:
         top = this.topOfStack;
         this.topOfStack = top - 1;
         // Pops the top int and adds it into the one below.
         this.intStack[top - 2] += this.intStack[this.topOfStack];
         break;
      case 49:
         top = this.topOfStack;
         this.intStack[top] = 76;
         this.intStack[top + 1] = 0;
         this.topOfStack = top + 1;
         this.intStack[top] /= this.intStack[top + 1];
         break;
      case 50:
         this.intStack[this.topOfStack++] = 32;
         break;
      case 51:
         this.intStack[this.topOfStack++] = 59;
         break;
      default:
         // Any unhandled opcode is returned as is, so opcode 0 also returns 0, the same as a
         // handled opcode.
         return opCode;
      }

      return 0;
   }

   /**
    * All five arrays hold eight entries, so indices 0 to 4 are free before the fixed slots.
    */
   public InternalReaderonUpdateUIRequested1(Object input1, Object input2, Object input3) {
      this.intStack = new int[8];
      this.longStack = new long[8];
      this.floatStack = new float[8];
      this.doubleStack = new double[8];
      this.objectStack = new Object[8];
      this.objectStack[5] = input1;
      this.objectStack[6] = input2;
      this.objectStack[7] = input3;
      this.topOfStack = 0;
      this.readPos = -1;
   }

   /**
    * Same as the three-argument form but leaves slot 7 null, which opcode 33 then pushes.
    */
   public InternalReaderonUpdateUIRequested1(Object input1, Object input2) {
      this.intStack = new int[8];
      this.longStack = new long[8];
      this.floatStack = new float[8];
      this.doubleStack = new double[8];
      this.objectStack = new Object[8];
      this.objectStack[5] = input1;
      this.objectStack[6] = input2;
      this.topOfStack = 0;
      this.readPos = -1;
   }
}
