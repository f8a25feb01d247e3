/*
 * Interprets one instruction per call on twelve-entry typed stacks that share a single
 * stackPointer. Inputs come from the public fields argument and operand, and results go to
 * objectRegister and intRegister. Object slots 10 and 11 hold the constructor values, and opcode 2
 * pushes slot 11. Opcode 3 drops operand entries and marks the start of a frame, which opcodes 4
 * and 6 then read upward. Opcode 28 resets the stack so that argument is its only entry.
 */
package io.weldaria.softpos.trustsdk.internal.vm;

public class StackMachine {
   public Object argument;
   private final Object[] objectStack = new Object[12];
   private final long[] longStack = new long[12];
   private final float[] floatStack = new float[12];
   private final double[] doubleStack = new double[12];
   private final int[] intStack = new int[12];
   /**
    * Next free slot in every array; indices 0 through stackPointer - 1 are live.
    */
   private int stackPointer;
   private int framePointer;
   public int operand;
   public Object objectRegister;
   public long longRegister;
   public float floatRegister;
   public double doubleRegister;
   public int intRegister;
   public long longOperand;
   public float floatOperand;
   public double doubleOperand;

   // Runs a single instruction; returns 0 when the opcode is handled, otherwise the opcode itself.
   public int execute(int opcode) {
      switch(opcode) {
         case 1:
            this.objectStack[this.stackPointer++] = this.argument;
            return 0;
         case 2:
            this.objectStack[this.stackPointer++] = this.objectStack[11];
            return 0;
         case 3:
            // For example, stackPointer 5 and operand 3 give stackPointer 2 and framePointer 2, so
            // frame reads return slots 2, 3 and 4 in push order.
            this.stackPointer -= this.operand;
            this.framePointer = this.stackPointer;
            return 0;
         case 4:
            Object[] frameObjects = this.objectStack;
            int frameIndex = this.framePointer++;
            Object frameValue = frameObjects[frameIndex];
            frameObjects[frameIndex] = null;
            this.objectRegister = frameValue;
            return 0;
         case 5:
            // Pushes three ints, 0, 5 and 0, raising stackPointer by three.
            this.intStack[this.stackPointer++] = 0;
            int[] pushInts = this.intStack;
            int pushIndex = this.stackPointer++;
            pushInts[pushIndex] = 5;
            this.stackPointer++;
            pushInts[pushIndex + 1] = 0;
            return 0;
         case 6:
            this.intRegister = this.intStack[this.framePointer++];
            return 0;
         case 7:
            this.intStack[this.stackPointer++] = this.operand;
            return 0;
         case 8:
            this.intStack[this.stackPointer++] = 0;
            return 0;
         case 9:
            int[] addInts = this.intStack;
            --this.stackPointer;
            addInts[this.stackPointer - 1] += addInts[this.stackPointer];
            return 0;
         case 10:
            int[] pairInts = this.intStack;
            int pairIndex = this.stackPointer++;
            pairInts[pairIndex] = 284;
            this.stackPointer++;
            pairInts[pairIndex + 1] = 0;
            return 0;
         case 11:
            this.intStack[this.stackPointer++] = 5;
            return 0;
         case 12:
            int[] shiftInts = this.intStack;
            int shiftIndex = this.stackPointer++;
            shiftInts[shiftIndex] = 22;
            this.stackPointer = shiftIndex;
            // Pushes 22 and pops it as the shift count, shifting the top right with sign
            // extension: 1073741824 becomes 256, and negative values stay negative.
            shiftInts[shiftIndex - 1] >>= shiftInts[shiftIndex];
            return 0;
         case 13:
            Object[] dupObjects = this.objectStack;
            int dupIndex = this.stackPointer++;
            dupObjects[dupIndex] = dupObjects[dupIndex - 1];
            return 0;
         case 14:
            this.intStack[this.stackPointer++] = 2;
            return 0;
         case 15:
            int[] modInts = this.intStack;
            --this.stackPointer;
            modInts[this.stackPointer - 1] %= modInts[this.stackPointer];
            return 0;
         case 16:
            this.objectStack[--this.stackPointer] = null;
            return 0;
         case 17:
            Object[] topObjects = this.objectStack;
            Object topValue = topObjects[this.stackPointer - 1];
            topObjects[this.stackPointer - 1] = null;
            this.objectRegister = topValue;
            return 0;
         case 18:
            return 0;
         case 19:
            int[] addConstInts = this.intStack;
            int addConstIndex = this.stackPointer++;
            addConstInts[addConstIndex] = 101;
            this.stackPointer = addConstIndex;
            // Uses the same push-then-fold pattern to add 101 to the top int without changing
            // stackPointer.
            addConstInts[addConstIndex - 1] += addConstInts[addConstIndex];
            return 0;
         case 20:
            int[] copyInts = this.intStack;
            int copyIndex = this.stackPointer++;
            copyInts[copyIndex] = copyInts[copyIndex - 1];
            this.stackPointer++;
            // Duplicates the top int and pushes 128 above it, raising stackPointer by two.
            copyInts[copyIndex + 1] = 128;
            return 0;
         case 21:
            // Pops the top int; intRegister becomes 1 only when that int was zero.
            this.intRegister = this.intStack[--this.stackPointer] != 0 ? 0 : 1;
            return 0;
         case 22:
            this.intStack[this.stackPointer++] = 60;
            return 0;
         case 23:
            this.intStack[this.stackPointer++] = 0;
            return 0;
         case 24:
            int[] divInts = this.intStack;
            --this.stackPointer;
            // Integer division truncates toward zero, so -7 / 2 gives -3, and a zero divisor
            // throws ArithmeticException. The following pop leaves stackPointer two below its
            // start, so the quotient sits at the new stackPointer index, just above the live
            // stack, and the object entry at that index is cleared.
            divInts[this.stackPointer - 1] /= divInts[this.stackPointer];
            this.objectStack[--this.stackPointer] = null;
            return 0;
         case 25:
            this.intRegister = this.intStack[--this.stackPointer];
            return 0;
         case 26:
            this.intStack[this.stackPointer++] = 22;
            return 0;
         case 27:
            this.intStack[this.stackPointer++] = 23;
            return 0;
         case 28:
            // Clears only the object entries below stackPointer, so slots 10 and 11 survive
            // whenever stackPointer is 10 or less; int entries keep their values.
            for(int slot = this.stackPointer - 1; slot >= 0; --slot) {
               this.objectStack[slot] = null;
            }

            // Leaves argument as the only live entry, at slot 0.
            this.stackPointer = 1;
            this.objectStack[0] = this.argument;
            return 0;
         default:
            return opcode;
      }
   }

    public StackMachine(Object first, Object second) {
        this.objectStack[10] = first;
        this.objectStack[11] = second;
        this.stackPointer = 0;
        // framePointer starts at -1, so opcodes 4 and 6 only read a real frame after opcode 3 has
        // run.
        this.framePointer = -1;
    }
}
