/*
 * Runs a small stack machine that a caller drives one opcode at a time. The caller sets the public
 * `operand` and `input` fields, calls `execute`, then reads `result` or `objectResult`. The int
 * and object stacks share a single `stackPointer`, so slot N of each stack is the same stack
 * position. The object stack's slots 6 to 10 also serve as registers, and the constructor seeds
 * slots 6 and 7. Opcodes 1 to 51 return 0, and any other value is returned unchanged, so a nonzero
 * return marks an unhandled opcode.
 */
package io.weldaria.softpos.trustsdk.runtime.vm.interpreter;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} works on fixed-size
 * typed stacks. Slots 6 to 10 of the object stack double as local registers.
 */
public class StackInterpreter {
   private final int[] intStack = new int[11];
   private final long[] longStack = new long[11];
   private final float[] floatStack = new float[11];
   private final double[] doubleStack = new double[11];
   private final Object[] objectStack = new Object[11];
   private int stackPointer;
   /**
    * Starts at -1 (see the constructor), so opcode 3 must run before opcodes 4 or 15, which read
    * at this index.
    */
   private int framePointer;
   public int operand;
   public int result;
   public long longValueA;
   public float floatValueA;
   public double doubleValueA;
   public Object objectResult;
   public long longValueB;
   public float floatValueB;
   public double doubleValueB;
   public Object input;

   /**
    * Each case mutates the shared stacks and pointers directly; only the `default` branch returns
    * a nonzero value.
    */
   public int execute(int opcode)
   {
      switch(opcode)
      {
         case 1:
            objectStack[stackPointer++] = input;
            return 0;

         case 2:
         {
            int top = --stackPointer;
            Object value = objectStack[top];
            objectStack[top] = null;
            objectStack[10] = value;
            return 0;
         }

         case 3:
            // Drops `operand` entries and records the new top as the frame base; opcodes 4 and 15
            // then read upward from it, one slot per call.
            framePointer = stackPointer -= operand;
            return 0;

         case 4:
         {
            int index = framePointer;
            framePointer = index + 1;
            Object value = objectStack[index];
            // Clears the slot after reading so the object stack does not keep the reference.
            objectStack[index] = null;
            objectResult = value;
            return 0;
         }

         case 5:
            intStack[stackPointer++] = operand;
            return 0;

         case 6:
            objectStack[stackPointer++] = objectStack[6];
            return 0;

         case 7:
            result = intStack[--stackPointer];
            return 0;

         case 8:
            objectStack[stackPointer++] = objectStack[7];
            return 0;

         case 9:
         {
            // Net effect: the top object is copied into register 7 and its stack slot is nulled,
            // while `stackPointer` ends where it started.
            int top = stackPointer;
            stackPointer = top + 1;
            objectStack[top] = objectStack[top - 1];
            stackPointer = top;
            Object value = objectStack[top];
            objectStack[top] = null;
            objectStack[7] = value;
            return 0;
         }

         case 10:
         {
            int top = --stackPointer;
            Object value = objectStack[top];
            objectStack[top] = null;
            objectStack[8] = value;
            return 0;
         }

         case 11:
         {
            int top = --stackPointer;
            Object value = objectStack[top];
            objectStack[top] = null;
            objectStack[9] = value;
            return 0;
         }

         case 12:
         {
            // Pushes a null slot and then register 8, so the stack grows by two.
            int top = stackPointer;
            int next = stackPointer = top + 1;
            objectStack[top] = null;
            stackPointer = top + 2;
            objectStack[next] = objectStack[8];
            return 0;
         }

         case 13:
            objectStack[stackPointer++] = objectStack[9];
            return 0;

         case 14:
            intStack[stackPointer++] = 1;
            return 0;

         case 15:
            result = intStack[framePointer++];
            return 0;

         case 16:
         {
            // Duplicates the top object, then pushes register 10 above the copy.
            int top = stackPointer;
            int next = stackPointer = top + 1;
            objectStack[top] = objectStack[top - 1];
            stackPointer = top + 2;
            objectStack[next] = objectStack[10];
            return 0;
         }

         case 17:
         {
            int top = stackPointer;
            int base = top - 2;
            stackPointer = base;
            Object left = objectStack[base];
            objectStack[base] = null;
            Object right = objectStack[top - 1];
            objectStack[top - 1] = null;
            // Compares references with `!=`, not `equals`; `result` is 1 only when both popped
            // entries are the same object (or both null).
            result = left != right ? 0 : 1;
            return 0;
         }

         case 18:
            objectStack[stackPointer++] = objectStack[10];
            return 0;

         case 19:
         {
            // Moves the object just below `stackPointer` into `objectResult` and nulls that slot,
            // but leaves `stackPointer` unchanged.
            int top = stackPointer;
            Object value = objectStack[top - 1];
            objectStack[top - 1] = null;
            objectResult = value;
            return 0;
         }

         case 20:
         {
            int top = stackPointer;
            stackPointer = top + 1;
            objectStack[top] = objectStack[top - 1];
            return 0;
         }

         case 21:
         {
            int top = --stackPointer;
            Object value = objectStack[top];
            objectStack[top] = null;
            objectStack[7] = value;
            return 0;
         }

         case 22:
            // Pops an int: `result` is 1 for any nonzero value and 0 for zero; opcode 36 is the
            // inverse test.
            result = intStack[--stackPointer] == 0 ? 0 : 1;
            return 0;

         case 23:
         {
            int top = --stackPointer;
            Object value = objectStack[top];
            objectStack[top] = null;
            // `result` is 1 when the popped object is null.
            result = value != null ? 0 : 1;
            return 0;
         }

         case 24:
            objectStack[--stackPointer] = null;
            return 0;

         case 25:
         {
            // Swaps the top object out: it goes to register 7 and is replaced on the stack by
            // register 9.
            int top = stackPointer;
            int index = top - 1;
            stackPointer = index;
            Object value = objectStack[index];
            objectStack[index] = null;
            objectStack[7] = value;
            stackPointer = top;
            objectStack[index] = objectStack[9];
            return 0;
         }

         case 26:
         {
            // Copies the top object into register 7 and leaves it on the stack as well.
            int top = stackPointer;
            int index = top - 1;
            stackPointer = index;
            Object value = objectStack[index];
            objectStack[index] = null;
            objectStack[7] = value;
            stackPointer = top;
            objectStack[index] = value;
            return 0;
         }

         case 27:
         {
            // Overwrites the top object with register 7 without changing the depth.
            int top = stackPointer;
            int index = top - 1;
            stackPointer = index;
            objectStack[index] = null;
            stackPointer = top;
            objectStack[index] = objectStack[7];
            return 0;
         }

         case 28:
            objectStack[stackPointer++] = objectStack[8];
            return 0;

         case 29:
            // Clears every slot below `stackPointer`, which includes register slots 6 to 10 when
            // the stack has reached them, then restarts the stack with `input` as its only entry.
            for(int i = stackPointer - 1; i >= 0; i--)
               objectStack[i] = null;

            stackPointer = 1;
            objectStack[0] = input;
            return 0;

         case 30:
            intStack[stackPointer++] = 2;
            return 0;

         case 31:
         {
            // Example: ints [7, 3] with `stackPointer` 2 writes 7 % 3 = 1 into slot 0, then drops
            // `stackPointer` to 0 and nulls object slot 0.
            int top = stackPointer;
            int divisorIndex = stackPointer = top - 1;
            intStack[top - 2] = intStack[top - 2] % intStack[divisorIndex];
            int lower = stackPointer = top - 2;
            objectStack[lower] = null;
            return 0;
         }

         case 32:
            return 0;

         case 33:
            intStack[stackPointer++] = 91;
            return 0;

         case 34:
         {
            // Adds the top two ints and writes the sum to both slots, then pushes 128. Example:
            // [5, 3] becomes [8, 8, 128] with `stackPointer` 3.
            int top = stackPointer;
            int index = top - 1;
            stackPointer = index;
            intStack[top - 2] = intStack[top - 2] + intStack[index];
            stackPointer = top;
            intStack[index] = intStack[top - 2];
            stackPointer = top + 1;
            intStack[top] = 128;
            return 0;
         }

         case 35:
         {
            // Pops the divisor and leaves the remainder on top. Example: [7, 3] becomes [1].
            int top = stackPointer;
            int divisorIndex = stackPointer = top - 1;
            intStack[top - 2] = intStack[top - 2] % intStack[divisorIndex];
            return 0;
         }

         case 36:
            result = intStack[--stackPointer] != 0 ? 0 : 1;
            return 0;

         case 37:
            objectStack[stackPointer++] = null;
            return 0;

         case 38:
         {
            // The top object must be an `int[]`: another type throws `ClassCastException`, and
            // null throws `NullPointerException`. Its length replaces it at the same position on
            // the int stack.
            int top = stackPointer;
            Object value = objectStack[top - 1];
            objectStack[top - 1] = null;
            intStack[top - 1] = ((int[]) value).length;
            stackPointer = top - 1;
            objectStack[top - 1] = null;
            return 0;
         }

         case 39:
            intStack[stackPointer++] = 33;
            return 0;

         case 40:
            intStack[stackPointer++] = 74;
            return 0;

         case 41:
         {
            // Pushes register 6 and then register 7, so register 7 ends on top.
            int top = stackPointer;
            int next = stackPointer = top + 1;
            objectStack[top] = objectStack[6];
            stackPointer = top + 2;
            objectStack[next] = objectStack[7];
            return 0;
         }

         case 42:
         {
            int top = stackPointer;
            int next = stackPointer = top + 1;
            intStack[top] = 2;
            stackPointer = top + 2;
            intStack[next] = 2;
            return 0;
         }

         case 43:
         {
            // Adds 91 to the top int in place; the pushed constant is consumed immediately and the
            // depth is unchanged.
            int top = stackPointer;
            stackPointer = top + 1;
            intStack[top] = 91;
            stackPointer = top;
            intStack[top - 1] = intStack[top - 1] + intStack[top];
            return 0;
         }

         case 44:
         {
            // Duplicates the top int and reduces the copy modulo 128. Example: [200] becomes [200,
            // 72].
            int top = stackPointer;
            int next = stackPointer = top + 1;
            intStack[top] = intStack[top - 1];
            stackPointer = top + 2;
            intStack[next] = 128;
            int divisorIndex = stackPointer = top + 1;
            intStack[top] %= intStack[divisorIndex];
            return 0;
         }

         case 45:
         {
            // Replaces the top int with its remainder modulo 2 without changing the depth.
            int top = stackPointer;
            stackPointer = top + 1;
            intStack[top] = 2;
            stackPointer = top;
            intStack[top - 1] = intStack[top - 1] % intStack[top];
            return 0;
         }

         case 46:
            intStack[stackPointer++] = 0;
            return 0;

         case 47:
            intStack[stackPointer++] = 109;
            return 0;

         case 48:
         {
            int top = stackPointer;
            // Pops the addend and adds it into the int below. Example: [4, 6] becomes [10].
            int addendIndex = stackPointer = top - 1;
            intStack[top - 2] = intStack[top - 2] + intStack[addendIndex];
            return 0;
         }

         case 49:
         {
            int top = stackPointer;
            stackPointer = top + 1;
            intStack[top] = intStack[top - 1];
            return 0;
         }

         case 50:
         {
            // Replaces the top int with its remainder modulo 128. Because Java `%` keeps the
            // dividend's sign, -3 stays -3.
            int top = stackPointer;
            stackPointer = top + 1;
            intStack[top] = 128;
            stackPointer = top;
            intStack[top - 1] = intStack[top - 1] % intStack[top];
            return 0;
         }

         case 51:
         {
            int top = stackPointer;
            int next = stackPointer = top + 1;
            intStack[top] = 37;
            stackPointer = top + 2;
            intStack[next] = 0;
            int divisorIndex = stackPointer = top + 1;
            intStack[top] /= intStack[divisorIndex];
            return 0;
         }
         default:
            return opcode;
      }
   }

   /**
    * Seeds registers 6 and 7 with the two arguments. Opcodes 6, 8 and 41 push these registers, and
    * opcodes 9, 21, 25 and 26 replace register 7.
    */
   public StackInterpreter(Object firstArgument, Object secondArgument)
   {
      objectStack[6] = firstArgument;
      objectStack[7] = secondArgument;
      stackPointer = 0;
      framePointer = -1;
   }
}
