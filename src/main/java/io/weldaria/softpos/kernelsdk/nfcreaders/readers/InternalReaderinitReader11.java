/*
 * Interprets one opcode per call for a small stack machine whose int, long, float, double and
 * object arrays share a single top index, stackTop. A caller sets the public input and operand
 * fields, calls execute once per opcode, and reads results from flag and result. The constructors
 * preload object slots 4 and 5, and opcode 24 later pushes slot 5. Opcode 6 sets a cursor below
 * the top, and opcodes 7 and 16 read upward from it, so 6 must run before either of them.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

public class InternalReaderinitReader11 {
   private final int[] intStack = new int[6];
   private final long[] longStack = new long[6];
   private final float[] floatStack = new float[6];
   private final double[] doubleStack = new double[6];
   private final Object[] objectStack = new Object[6];
   /**
    * Index of the next free slot in every array at once. Each array holds six entries, so a
    * seventh push, or a pop from an empty stack, throws ArrayIndexOutOfBoundsException.
    */
   private int stackTop;
   /**
    * Stays at -1 until opcode 6 runs, so opcode 7 or 16 before that indexes -1 and throws.
    */
   private int cursor;
   public int flag;
   public Object input;
   public int operand;
   public long longSlot;
   public Object result;
   public float floatSlot;
   public long longValue;
   public double doubleSlot;
   public double doubleValue;
   public float floatValue;

   // Runs one stack-machine instruction; returns 0 when handled, otherwise the unknown opcode itself.
   public int execute(int opcode) {
      // Starts at 1 so each test case only has to clear it when its condition fails.
      int flagValue = 1;
      switch (opcode) {
         case 1 -> {
            this.objectStack[this.stackTop++] = this.input;
            return 0;
         }
         case 2 -> {
            --this.stackTop;
            Object[] objects = this.objectStack;
            int index = this.stackTop;
            Object value = objects[index];
            // Opcode 2 pops the top object and sets flag to 1 if it was non-null, 0 if it was
            // null.
            if (value != null) {
               this.objectStack[this.stackTop] = null;
            } else {
               flagValue = 0;
            }

            this.flag = flagValue;
            return 0;
         }
         case 3 -> {
            Object[] objects = this.objectStack;
            int top = this.stackTop;
            ++this.stackTop;
            objects[top] = objects[top - 1];
            return 0;
         }
         case 4 -> {
            Object[] objects = this.objectStack;
            int top = this.stackTop;
            Object value = objects[top - 1];
            // stackTop is not lowered here, so the emptied slot still counts as occupied and now
            // holds null.
            this.objectStack[this.stackTop - 1] = null;
            this.result = value;
            return 0;
         }
         case 5 -> {
            opcode = --this.stackTop;
            this.objectStack[opcode] = null;
            return 0;
         }
         case 6 -> {
            // Drops operand entries and points the cursor at the lowest dropped slot; with
            // stackTop 5 and operand 2, both become 3.
            this.cursor = this.stackTop -= this.operand;
            return 0;
         }
         case 7 -> {
            Object[] objects = this.objectStack;
            int index = this.cursor++;
            Object value = objects[index];
            // The slot just read is cleared after its value moves to result.
            this.objectStack[this.cursor - 1] = null;
            this.result = value;
            return 0;
         }
         case 8 -> {
            this.objectStack[this.stackTop++] = null;
            return 0;
         }
         case 9 -> {
            this.intStack[this.stackTop++] = 2;
            return 0;
         }
         case 10 -> {
            opcode = this.stackTop;
            this.stackTop = opcode - 1;
            int[] ints = this.intStack;
            // Pops the divisor and leaves the remainder in its place, so [7,3] becomes [1]; a zero
            // divisor throws ArithmeticException.
            ints[opcode - 2] %= ints[this.stackTop];
            return 0;
         }
         // Opcode 11 has an empty body and reaches the final return 0, so it changes nothing.
         case 11 -> {
         }
         case 12 -> {
            this.intStack[this.stackTop++] = this.operand;
            return 0;
         }
         case 13 -> {
            this.intStack[this.stackTop++] = 51;
            return 0;
         }
         case 14 -> {
            opcode = this.stackTop;
            this.stackTop = opcode - 1;
            int[] ints = this.intStack;
            ints[opcode - 2] += this.intStack[this.stackTop];
            return 0;
         }
         case 15 -> {
            int[] ints = this.intStack;
            opcode = this.stackTop;
            ++this.stackTop;
            // Duplicates the top int and then pushes 128, so [5] becomes [5,5,128].
            ints[opcode] = ints[opcode - 1];
            ints = this.intStack;
            opcode = this.stackTop++;
            ints[opcode] = 128;
            return 0;
         }
         case 16 -> {
            this.flag = this.intStack[this.cursor++];
            return 0;
         }
         case 17 -> {
            opcode = --this.stackTop;
            // Pops an int; flag becomes 0 for zero and 1 for any other value.
            if (this.intStack[opcode] == 0) {
               flagValue = 0;
            }

            this.flag = flagValue;
            return 0;
         }
         case 18 -> {
            this.intStack[this.stackTop++] = 31;
            return 0;
         }
         case 19 -> {
            opcode = this.stackTop;
            this.stackTop = opcode - 1;
            int[] ints = this.intStack;
            // Adds the top two, copies the sum and pushes 128: [3,4] with stackTop 2 becomes
            // [7,7,128] with stackTop 3.
            ints[opcode - 2] += this.intStack[this.stackTop];
            ints = this.intStack;
            ints[this.stackTop] = this.intStack[opcode - 2];
            ints = this.intStack;
            this.stackTop = opcode + 1;
            ints[opcode] = 128;
            return 0;
         }
         case 20 -> {
            int[] ints = this.intStack;
            opcode = --this.stackTop;
            this.flag = ints[opcode];
            return 0;
         }
         case 21 -> {
            this.intStack[this.stackTop++] = 41;
            return 0;
         }
         case 22 -> {
            this.intStack[this.stackTop++] = 9;
            return 0;
         }
         case 23 -> {
            opcode = this.stackTop - 1;

            // Only slots below stackTop are cleared, so constructor values in slots 4 and 5
            // survive when stackTop is at most 4.
            while (opcode >= 0) {
               this.objectStack[opcode] = null;
               --opcode;
            }

            this.objectStack[0] = this.input;
            this.stackTop = 1;
            return 0;
         }
         case 24 -> {
            Object[] objects = this.objectStack;
            int top = this.stackTop++;
            // Pushes the second constructor argument, which is null after the one-argument
            // constructor unless a deep push wrote that slot.
            objects[top] = objects[5];
            return 0;
         }
         case 25 -> {
            int[] ints = this.intStack;
            opcode = this.stackTop;
            this.stackTop = opcode + 1;
            ints[opcode] = 2;
            ints = this.intStack;
            this.stackTop = opcode + 2;
            ints[opcode + 1] = 2;
            ints = this.intStack;
            // Pushes 2 and 2, then reduces them to 2 % 2, so the net effect is one pushed 0.
            ints[opcode] %= ints[this.stackTop = opcode + 1];
            return 0;
         }
         case 26 -> {
            this.intStack[this.stackTop++] = 43;
            return 0;
         }
         case 27 -> {
            int[] ints = this.intStack;
            opcode = this.stackTop;
            this.stackTop = opcode + 1;
            ints[opcode] = ints[opcode - 1];
            return 0;
         }
         case 28 -> {
            int[] ints = this.intStack;
            opcode = this.stackTop;
            this.stackTop = opcode + 1;
            ints[opcode] = 128;
            ints = this.intStack;
            this.stackTop = opcode;
            // Replaces the top int with its remainder by 128. Java keeps the dividend's sign, so
            // 300 becomes 44 and -5 stays -5.
            ints[opcode - 1] %= ints[this.stackTop];
            return 0;
         }
         case 29 -> {
            int[] ints = this.intStack;
            opcode = this.stackTop;
            this.stackTop = opcode + 1;
            ints[opcode] = 2;
            ints = this.intStack;
            this.stackTop = opcode;
            // Same pattern with divisor 2: the top becomes 0 or 1 for non-negative values and -1
            // for odd negatives.
            ints[opcode - 1] %= ints[this.stackTop];
            return 0;
         }
         case 30 -> {
            opcode = this.stackTop--;
            // Pops an int and sets flag the opposite way to opcode 17: 1 for zero, 0 otherwise.
            if (this.intStack[opcode - 1] != 0) {
               flagValue = 0;
            }

            this.flag = flagValue;
            return 0;
         }
         case 31 -> {
            this.intStack[this.stackTop++] = 87;
            return 0;
         }
         case 32 -> {
            opcode = this.stackTop;
            this.stackTop = opcode - 1;
            int[] ints = this.intStack;
            // Adds the top two and duplicates the sum, so [3,4] becomes [7,7].
            ints[opcode - 2] += this.intStack[this.stackTop];
            ints = this.intStack;
            this.stackTop = opcode;
            ints[opcode - 1] = this.intStack[opcode - 2];
            return 0;
         }
         case 33 -> {
            this.intStack[this.stackTop++] = 128;
            return 0;
         }
         case 34 -> {
            this.intStack[this.stackTop++] = 0;
            return 0;
         }
         case 35 -> {
            this.intStack[this.stackTop++] = 1;
            return 0;
         }
         default -> {
            // Unknown opcodes are returned unchanged to signal they were not handled; opcode 0
            // also lands here and returns 0, the same value as success.
            return opcode;
         }
      }

      return 0;
   }

   public InternalReaderinitReader11(Object first) {
      // Slot 4 is part of the same object stack that starts empty, so a fifth pushed object
      // overwrites this argument.
      this.objectStack[4] = first;
      this.stackTop = 0;
      this.cursor = -1;
   }

   public InternalReaderinitReader11(Object first, Object second) {
      this.objectStack[4] = first;
      this.objectStack[5] = second;
      this.stackTop = 0;
      this.cursor = -1;
   }
}
