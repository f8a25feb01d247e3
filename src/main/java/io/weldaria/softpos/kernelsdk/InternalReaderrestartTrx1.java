/*
 * Runs one opcode per executeOp call over an int stack and an object stack that share topOfStack,
 * each six entries deep. The constructor puts its two arguments in object slots 4 and 5, which
 * opcodes 5 and 1 push; the public input field is separate and is what opcodes 2 and 21 use.
 * Callers set count before opcodes 3 and 10, read operand after 12, 15, 18 and 29, and read result
 * after 4 and 16. Opcode 3 must come before 4 and 12 because readPos starts at -1, and executeOp
 * returns 0 for a handled opcode and the opcode itself otherwise.
 */
package io.weldaria.softpos.kernelsdk;

/**
 * Small stack machine: each call to {@link #executeOp(int)} runs one opcode
 * against the int and object stacks.
 */
public class InternalReaderrestartTrx1 {
   private final int[] intStack;
   private final long[] longStack;
   private final float[] floatStack;
   private final double[] doubleStack;
   /**
    * Slots 4 and 5 are fixed, but a push at depth 4 or more writes over them.
    */
   private final Object[] objectStack;
   private int topOfStack;
   /**
    * Read cursor for opcodes 4 and 12; it is -1 until opcode 3 sets it.
    */
   private int readPos;
   public Object result;
   public float auxFloat;
   public long scratchLong2;
   public double scratchDouble;
   public Object input;
   public int operand;
   public float scratchFloat;
   public double auxDouble;
   public long scratchLong;
   public int count;

   public int executeOp(int opCode) {
      switch(opCode) {
      case 1:
         this.objectStack[this.topOfStack++] = this.objectStack[5];
         break;
      case 2:
         this.objectStack[this.topOfStack++] = this.input;
         break;
      case 3:
         // Drops count entries and points readPos at the first of them, so opcode 4 or 12 then
         // reads them in push order; for example, top 4 and count 2 leave top 2 and readPos 2.
         this.topOfStack -= this.count;
         this.readPos = this.topOfStack;
         break;
      case 4:
         Object[] objectStack = this.objectStack;
         int readIndex = this.readPos++;
         this.result = objectStack[readIndex];
         this.objectStack[readIndex] = null;
         break;
      case 5:
         this.objectStack[this.topOfStack++] = this.objectStack[4];
         break;
      case 6:
         int top = this.topOfStack;
         // Pushes two 2s; running opcode 7 after this leaves a single 0.
         this.intStack[top] = 2;
         this.intStack[top + 1] = 2;
         this.topOfStack = top + 2;
         break;
      case 7:
         top = this.topOfStack;
         this.topOfStack = top - 1;
         // Pops the divisor and keeps the remainder; a zero divisor throws ArithmeticException.
         this.intStack[top - 2] %= this.intStack[this.topOfStack];
         break;
      case 8:
         // Pops and clears the top object, then falls through to the empty case 9, which only
         // breaks.
         --this.topOfStack;
         this.objectStack[this.topOfStack] = null;
      case 9:
         break;
      case 10:
         this.intStack[this.topOfStack++] = this.count;
         break;
      case 11:
         top = this.topOfStack;
         this.topOfStack = top + 1;
         // Adds 1 to the top int and pushes a copy; for example, 4 becomes 5, 5.
         this.intStack[top] = 1;
         this.topOfStack = top;
         this.intStack[top - 1] += this.intStack[this.topOfStack];
         this.intStack[top] = this.intStack[top - 1];
         this.topOfStack = top + 1;
         break;
      case 12:
         this.operand = this.intStack[this.readPos++];
         break;
      case 13:
         top = this.topOfStack;
         this.topOfStack = top + 1;
         // Reduces the top int modulo 128 in place, and the result keeps the dividend's sign.
         this.intStack[top] = 128;
         this.topOfStack = top;
         this.intStack[top - 1] %= this.intStack[this.topOfStack];
         break;
      case 14:
         top = this.topOfStack;
         this.topOfStack = top + 1;
         this.intStack[top] = 2;
         this.topOfStack = top;
         this.intStack[top - 1] %= this.intStack[this.topOfStack];
         break;
      case 15:
         // Sets operand to 1 when the popped int is zero, the inverse of opcode 29.
         this.operand = this.intStack[--this.topOfStack] == 0?1:0;
         break;
      case 16:
         objectStack = this.objectStack;
         // Takes the top object into result and clears its slot, but topOfStack is not lowered.
         top = this.topOfStack - 1;
         Object value = objectStack[top];
         this.objectStack[top] = null;
         this.result = value;
         break;
      case 17:
         // Pushes null so that the object depth keeps pace with topOfStack.
         this.objectStack[this.topOfStack++] = null;
         break;
      case 18:
         this.operand = this.intStack[--this.topOfStack];
         break;
      case 19:
         this.intStack[this.topOfStack++] = 0;
         break;
      case 20:
         this.intStack[this.topOfStack++] = 1;
         break;
      case 21:
         // Clears the object slots below the old top, then restarts with the input field alone at
         // index 0.
         top = this.topOfStack - 1;

         while(top >= 0) {
            this.objectStack[top] = null;
            --top;
         }

         this.objectStack[0] = this.input;
         this.topOfStack = 1;
         break;
      case 22:
         this.intStack[this.topOfStack++] = 2;
         break;
      case 23:
         this.intStack[this.topOfStack++] = 51;
         break;
      case 24:
         top = this.topOfStack;
         this.topOfStack = top - 1;
         this.intStack[top - 2] += this.intStack[this.topOfStack];
         break;
      case 25:
         top = this.topOfStack;
         this.topOfStack = top + 1;
         this.intStack[top] = this.intStack[top - 1];
         break;
      case 26:
         this.intStack[this.topOfStack++] = 128;
         break;
      case 27:
         // replaces the top object (an int array) with its length
         top = this.topOfStack;
         Object array = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         // The depth stays the same; a null top throws NullPointerException and any other
         // non-int[] top throws ClassCastException.
         this.intStack[top - 1] = ((int[])array).length;
         break;
      case 28:
         this.intStack[this.topOfStack++] = 5;
         break;
      case 29:
         // Sets operand to 1 when the popped int is nonzero.
         this.operand = this.intStack[--this.topOfStack] == 0?0:1;
         break;
      case 30:
         this.intStack[this.topOfStack++] = 49;
         break;
      case 31:
         this.intStack[this.topOfStack++] = 69;
         break;
      default:
         // Any unhandled opcode is returned unchanged, and opcode 0 therefore returns 0.
         return opCode;
      }

      return 0;
   }

   /**
    * Six-entry stacks leave indices 0 to 3 free below the fixed slots.
    */
   public InternalReaderrestartTrx1(Object input, Object sessionReference) {
      this.intStack = new int[6];
      this.longStack = new long[6];
      this.floatStack = new float[6];
      this.doubleStack = new double[6];
      this.objectStack = new Object[6];
      this.objectStack[4] = input;
      this.objectStack[5] = sessionReference;
      this.topOfStack = 0;
      this.readPos = -1;
   }
}
