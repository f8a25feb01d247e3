/*
 * Interprets single opcodes of a small stack machine whose int, long, float, double and object
 * stacks are parallel six-slot arrays sharing one stackTop index, so an int push and an object
 * push at the same depth use the same slot number. Each constructor seeds its arguments into fixed
 * slots 3 to 5 (or long slot 4) while stackTop starts at 0, so pushes past slot 2 overwrite those
 * seeds. Callers set public fields such as input and argCount, call execute repeatedly, and read
 * outcomes from result and intResult.
 */
package io.weldaria.softpos.kernelsdk;

public class OpcodeInterpreter {
   public float floatRegister;
   /**
    * Number of slots opcode 3 pops to form the frame; opcode 8 pushes it.
    */
   public int argCount;
   public double doubleRegister;
   public Object result;
   public float floatValue;
   public double doubleValue;
   public long longRegister;
   public int intResult;
   public long longValue;
   public Object input;
   private final int[] intStack;
   private final long[] longStack;
   private final float[] floatStack;
   private final double[] doubleStack;
   private final Object[] objectStack;
   private int stackTop;
   /**
    * Starts at -1, so opcode 3 must run before opcodes 4 or 11, which index the stacks with it.
    */
   private int framePointer;

   // Runs one stack-machine instruction; returns 0 when the opcode is handled, otherwise the opcode itself.
   public int execute(int opcode) {
      // Binary opcodes decrement stackTop first, so stackTop indexes the right operand and
      // stackTop - 1 the left, which receives the result in place.
      switch(opcode) {
         case 1:
            objectStack[stackTop++] = objectStack[4];
            return 0;
         case 2:
            objectStack[stackTop++] = input;
            return 0;
         case 3:
            // Drops argCount slots and makes the new top the frame base; for example, stackTop 5
            // with argCount 2 leaves both at 3.
            this.framePointer = this.stackTop -= this.argCount;
            return 0;
         case 4:
            // Moves the frame-base object into result, clears its slot and advances framePointer
            // to the next argument.
            result = objectStack[framePointer];
            objectStack[framePointer++] = null;
            return 0;
         case 5:
            // Pushes 2 and 2, then reduces them with remainder, so the net effect is one new slot
            // holding 0.
            this.intStack[stackTop++] = 2;
            this.intStack[stackTop++] = 2;
            --stackTop;
            this.intStack[stackTop - 1] %= this.intStack[stackTop];
            return 0;
         case 6:
            --stackTop;
            this.objectStack[stackTop] = null;
            return 0;
         // Reaches the final return through break, so it counts as handled with no stack change;
         // opcode 8 does the same after its push.
         case 7:
            break;
         case 8:
            this.intStack[stackTop++] = argCount;
            break;
         case 9:
            // Adds 95 to the previous top and duplicates the sum, so a top of 5 becomes two slots
            // of 100.
            this.intStack[stackTop++] = 95;
            --stackTop;
            this.intStack[stackTop - 1] += this.intStack[stackTop];
            this.intStack[stackTop] = this.intStack[stackTop - 1];
            ++stackTop;
            return 0;
         case 10:
            this.intStack[stackTop++] = 128;
            return 0;
         case 11:
            // Reads the frame slot without touching stackTop, so successive calls walk the frame
            // upward.
            this.intResult = this.intStack[framePointer++];
            return 0;
         case 12:
            --stackTop;
            this.intStack[stackTop - 1] %= this.intStack[stackTop];
            return 0;
         case 13:
            this.intStack[stackTop++] = 2;
            return 0;
         case 14:
            --stackTop;
            // Pops and sets intResult to 1 only for zero, the inverse of opcode 18.
            this.intResult = this.intStack[stackTop] != 0 ? 0 : 1;
            return 0;
         case 15:
            // Takes the top object without popping; stackTop is left unchanged.
            result = this.objectStack[stackTop - 1];
            this.objectStack[stackTop - 1] = null;
            return 0;
         case 16:
            this.intStack[stackTop++] = 7;
            this.intStack[stackTop++] = 0;
            --stackTop;
            this.intStack[stackTop - 1] /= this.intStack[stackTop];
            return 0;
         case 17:
            this.intStack[stackTop++] = 67;
            --stackTop;
            this.intStack[stackTop - 1] += this.intStack[stackTop];
            this.intStack[stackTop] = this.intStack[stackTop - 1];
            ++stackTop;
            return 0;
         case 18:
            --stackTop;
            this.intResult = this.intStack[stackTop] == 0 ? 0 : 1;
            return 0;
         case 19:
            this.intResult = this.intStack[--stackTop];
            return 0;
         case 20:
            this.intStack[stackTop++] = 0;
            return 0;
         case 21:
            this.intStack[stackTop++] = 1;
            return 0;
         case 22:
            // Clears every object slot below stackTop, including the seeded slots 3 to 5 when
            // stackTop is above them, then restarts with input as the sole entry.
            for (int index = this.stackTop - 1; index >= 0; index--) {
               this.objectStack[index] = null;
            }

            this.stackTop = 1;
            this.objectStack[0] = input;
            return 0;
         case 23:
            this.intStack[stackTop++] = 2;
            --stackTop;
            this.intStack[stackTop - 1] %= this.intStack[stackTop];
            return 0;
         case 24:
            this.intStack[stackTop++] = 83;
            --stackTop;
            this.intStack[stackTop - 1] += this.intStack[stackTop];
            return 0;
         case 25:
            // Duplicates the top int.
            this.intStack[stackTop] = this.intStack[stackTop - 1];
            ++stackTop;
            return 0;
         case 26:
            // Pushes 128 and reduces; for example, 300 becomes 300 % 128 = 44, and because Java's
            // remainder keeps the sign, -5 stays -5.
            this.intStack[stackTop++] = 128;
            --stackTop;
            this.intStack[stackTop - 1] %= this.intStack[stackTop];
            return 0;
         case 27:
            this.intStack[stackTop++] = 125;
            return 0;
         case 28:
            --stackTop;
            this.intStack[stackTop - 1] += this.intStack[stackTop];
            return 0;
         case 29:
            // Duplicates the top int and pushes 128 above it, leaving the copy and 128 as the top
            // two operands.
            this.intStack[stackTop] = this.intStack[stackTop - 1];
            ++stackTop;
            this.intStack[stackTop++] = 128;
            return 0;
         case 30:
            this.objectStack[stackTop++] = null;
            return 0;
         case 31:
            this.intStack[stackTop++] = 70;
            return 0;
         case 32:
            this.intStack[stackTop++] = 58;
            return 0;
         case 33:
            this.intStack[stackTop++] = 103;
            --stackTop;
            this.intStack[stackTop - 1] += this.intStack[stackTop];
            return 0;
         case 34:
            this.intStack[stackTop++] = 55;
            return 0;
         case 35:
            this.intStack[stackTop++] = 52;
            return 0;
         case 36:
            // Pushes the third constructor object; it is null after the two-argument constructors
            // unless slot 5 was written since.
            this.objectStack[stackTop++] = objectStack[5];
            return 0;
         case 37:
            this.intStack[stackTop++] = 2;
            --stackTop;
            this.intStack[stackTop - 1] %= this.intStack[stackTop];
            // After the remainder, also pops the result slot and nulls its object entry, so the
            // reduced value sits just past the new top.
            this.objectStack[--stackTop] = null;
            return 0;
         case 38:
            this.intStack[stackTop++] = 39;
            return 0;
         case 39: {
            // Expects an int[] in the top object slot; its length replaces the int at that depth,
            // then the slot is popped, leaving the length just past the new top.
            Object array = this.objectStack[stackTop - 1];
            this.objectStack[stackTop - 1] = null;
            this.intStack[stackTop - 1] = ((int[]) array).length;
            this.objectStack[--stackTop] = null;
            return 0;
         }
         case 40:
            this.intStack[stackTop++] = 17;
            return 0;
         case 41:
            this.intStack[stackTop++] = 27;
            return 0;
         case 42:
            this.intStack[stackTop++] = 96;
            return 0;
         case 43:
            this.intStack[stackTop++] = 0;
            --stackTop;
            this.intStack[stackTop - 1] /= this.intStack[stackTop];
            this.objectStack[--stackTop] = null;
            return 0;
         case 44:
            this.intStack[stackTop++] = 1;
            return 0;
         case 45:
            this.intStack[stackTop++] = 19;
            return 0;
         default:
            // Unknown opcodes come back unchanged so the caller can tell them from the 0 of a
            // handled one.
            return opcode;
      }
      return 0;
   }
   public OpcodeInterpreter(Object object, long aLong) {
      // Seeds the object at slot 3 and the long at longStack slot 4; all other slots start at
      // their default zero or null values.
      this.intStack = new int[6];
      this.longStack = new long[6];
      this.floatStack = new float[6];
      this.doubleStack = new double[6];
      this.objectStack = new Object[6];
      this.objectStack[3] = object;
      this.longStack[4] = aLong;
      this.stackTop = 0;
      this.framePointer = -1;
   }
   public OpcodeInterpreter(Object object, Object object2, Object object3) {
      this.intStack = new int[6];
      this.longStack = new long[6];
      this.floatStack = new float[6];
      this.doubleStack = new double[6];
      this.objectStack = new Object[6];
      // Fills object slots 3, 4 and 5; opcodes 1 and 36 read slots 4 and 5.
      this.objectStack[3] = object;
      this.objectStack[4] = object2;
      this.objectStack[5] = object3;
      this.stackTop = 0;
      this.framePointer = -1;
   }
   public OpcodeInterpreter(Object object, Object object2) {
      this.intStack = new int[6];
      this.longStack = new long[6];
      this.floatStack = new float[6];
      this.doubleStack = new double[6];
      this.objectStack = new Object[6];
      // Leaves slot 5 null, so opcode 36 pushes null unless the slot was written since.
      this.objectStack[3] = object;
      this.objectStack[4] = object2;
      this.stackTop = 0;
      this.framePointer = -1;
   }
}
