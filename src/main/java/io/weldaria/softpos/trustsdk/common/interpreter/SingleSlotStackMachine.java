/*
 * Interprets one opcode per call over parallel typed stacks that share a single stackTop, so an
 * object and an int occupy the same position and a push on either array moves the same index. The
 * constructor parks its argument at object index 4, which opcode 1 copies to the top. Callers set
 * operand or input before the opcodes that read them and read flag or lastPopped afterwards.
 * Opcode 2 drops operand entries and fixes readIndex at the new top, after which opcodes 3 and 13
 * walk upward through the dropped entries in push order.
 */
package io.weldaria.softpos.trustsdk.common.interpreter;

/**
 * Small stack machine that runs one opcode per call to {@link #execute(int)}.
 * Returns 0 when the opcode was handled and the opcode itself when it is unknown.
 */
public class SingleSlotStackMachine {
   /**
    * Index 4 is also where the fifth push lands, so a stack depth of five or more overwrites the
    * constructor value.
    */
   private final Object[] objectStack = new Object[7];

   public Object lastPopped;
   public Object input;
   private final int[] intStack = new int[7];
   private final long[] longStack = new long[7];
   public long longOperand;
   private final float[] floatStack = new float[7];
   private final double[] doubleStack = new double[7];

   public double doubleValue;
   public float floatValue;
   public double doubleRegister;
   public long longRegister;
   private int stackTop;
   private int readIndex;
   public int operand;
   public int flag;

   public float floatRegister;

   public SingleSlotStackMachine(Object slotValue) {
      this.objectStack[4] = slotValue;
      this.stackTop = 0;
      this.readIndex = -1;
   }

   public int execute(int opcode) {
      switch(opcode) {
      case 1:
         this.objectStack[this.stackTop++] = this.objectStack[4];
         return 0;
      case 2:
         // Example: with stackTop 5 and operand 2, both stackTop and readIndex become 3, so
         // entries 3 and 4 are read next, first to last.
         this.readIndex = this.stackTop -= this.operand;
         return 0;
      case 3:
         this.lastPopped = this.objectStack[this.readIndex++];
         this.objectStack[this.readIndex - 1] = null;
         return 0;
      case 4:
         this.objectStack[this.stackTop++] = this.input;
         return 0;
      case 5:
         // Pushes 2 and 2 and then reduces them, so the net effect is one extra int holding 2 % 2
         // = 0.
         this.intStack[this.stackTop++] = 2;
         this.intStack[this.stackTop++] = 2;
         --this.stackTop;
         this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
         return 0;
      case 6:
         this.objectStack[--this.stackTop] = null;
         return 0;
      case 7:
         this.lastPopped = this.objectStack[this.stackTop - 1];
         this.objectStack[this.stackTop - 1] = null;
         return 0;
      case 8:
         break;
      case 9:
         this.intStack[this.stackTop++] = this.operand;
         break;
      case 10:
         // Adds 71 to the top int; followed by opcode 12, an input of 100 becomes 171 % 128 = 43.
         this.intStack[this.stackTop++] = 71;
         --this.stackTop;
         this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
         return 0;
      case 11:
         ++this.stackTop;
         this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
         return 0;
      case 12:
         this.intStack[this.stackTop++] = 128;
         --this.stackTop;
         this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
         return 0;
      case 13:
         this.flag = this.intStack[this.readIndex++];
         return 0;
      case 14:
         this.flag = this.intStack[--this.stackTop] == 0 ? 1 : 0;
         return 0;
      case 15:
         this.intStack[this.stackTop++] = 2;
         --this.stackTop;
         this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
         return 0;
      case 16:
         this.intStack[this.stackTop++] = 7;
         --this.stackTop;
         this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
         return 0;
      case 17:
         ++this.stackTop;
         // Duplicates the top and pushes 128, so that opcode 18 turns [x] into [x, x % 128] and
         // keeps the original below; Java's remainder keeps the sign of x, so -5 stays -5.
         this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
         this.intStack[this.stackTop++] = 128;
         return 0;
      case 18:
         --this.stackTop;
         // A zero divisor on top throws ArithmeticException.
         this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
         return 0;
      case 19:
         this.flag = this.intStack[--this.stackTop] != 0 ? 1 : 0;
         return 0;
      case 20:
         this.objectStack[this.stackTop++] = null;
         return 0;
      case 21:
         Object top = this.objectStack[this.stackTop - 1];
         this.objectStack[this.stackTop - 1] = null;
         // Throws NullPointerException if the top object is null and ClassCastException if it is
         // not an int array; after the decrement the length sits in the int slot just above the
         // new top, where only a readIndex at that position reaches it.
         this.intStack[this.stackTop - 1] = ((int[])top).length;
         --this.stackTop;
         this.objectStack[this.stackTop] = null;
         return 0;
      case 22:
         this.flag = this.intStack[--this.stackTop];
         return 0;
      case 23:
         this.intStack[this.stackTop++] = 1;
         return 0;
      case 24:
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 25:
         // Clears only indexes below stackTop, so the constructor value at index 4 is wiped once
         // the depth exceeds four; the int stack keeps its contents.
         for(int index = this.stackTop - 1; index >= 0; --index) {
            this.objectStack[index] = null;
         }

         this.stackTop = 1;
         this.objectStack[0] = this.input;
         break;
      default:
         // Unknown opcodes change nothing and echo the opcode back, so the caller can tell them
         // apart from the handled result 0.
         return opcode;
      }

      return 0;
   }
}
