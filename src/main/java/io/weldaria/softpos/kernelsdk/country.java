/*
 * Interprets single-instruction opcodes against five parallel typed arrays that share one stack
 * pointer and one frame pointer, so an int pushed at index 3 and a long pushed next sit at indices
 * 3 and 4 of different arrays. A caller builds the machine with up to three seed values, sets the
 * public operand and count fields, calls execute once per opcode, and reads results back from the
 * public register fields. Object slots 10 to 17 and int slots 11 and 14 double as fixed locals
 * that many opcodes read or overwrite directly. Frame reads need opcode 2 to have set the frame
 * pointer first.
 */
package io.weldaria.softpos.kernelsdk;

// Small stack machine: each opcode passed to execute works on the typed stacks and the public exchange fields.
public class country {
   /**
    * All five arrays have 18 entries; any push or fixed-slot access outside 0 to 17 throws
    * ArrayIndexOutOfBoundsException.
    */
   private final int[] intStack = new int[18];
   private final long[] longStack = new long[18];
   private final float[] floatStack = new float[18];
   private final double[] doubleStack = new double[18];
   /**
    * Indices 10 to 17 also act as named locals, so a stack deeper than ten entries writes over
    * them.
    */
   private final Object[] objectStack = new Object[18];
   /**
    * One shared height for every typed array; pushes post-increment it and pops pre-decrement it.
    */
   private int stackTop;
   /**
    * Starts at -1, so the argument-reading opcodes 3, 10 and 49 throw until opcode 2 has moved it
    * onto the stack.
    */
   private int framePointer;
   /**
    * The register fields are outputs that execute writes and the caller reads afterwards.
    */
   public int intRegister;
   public long longRegister;
   public float floatRegister;
   public double doubleRegister;
   public Object objectRegister;
   public Object initialObject;
   /**
    * Read by opcode 2 as the number of entries to drop back into a frame, and pushed as an int by
    * opcode 11.
    */
   public int argCount;
   public long longOperand;
   public float floatOperand;
   public double doubleOperand;

   // Runs one instruction; returns 0 when handled, otherwise the unknown opcode itself.
   public int execute(int opcode) {
      byte trueFlag = 1;
      int index;
      Object[] objects;
      Object value;
      int slot;
      switch(opcode) {
      case 1:
         this.objectStack[this.stackTop++] = this.initialObject;
         return 0;
      case 2:
         // Lowers the stack by argCount and points the frame at the first dropped entry, e.g. top
         // 5 with argCount 2 gives top 3 and frame 3, leaving the entries at 3 and 4 for
         // sequential reads.
         this.framePointer = this.stackTop -= this.argCount;
         return 0;
      case 3:
         objects = this.objectStack;
         index = this.framePointer++;
         this.objectRegister = objects[index];
         // Clearing the read slot drops the stack's reference to the argument.
         this.objectStack[index] = null;
         return 0;
      case 4:
         objects = this.objectStack;
         index = this.stackTop++;
         objects[index] = objects[11];
         objects = this.objectStack;
         index = this.stackTop++;
         objects[index] = objects[12];
         return 0;
      case 5:
         objects = this.objectStack;
         index = --this.stackTop;
         objects[index] = null;
         return 0;
      case 6:
         objects = this.objectStack;
         index = this.stackTop - 1;
         value = objects[index];
         objects[index] = null;
         // Moves the top object into local 13 and replaces it with local 12 without changing the
         // height; cases 14, 20 and 24 follow the same pattern with other slots.
         objects[13] = value;
         objects[index] = objects[12];
         return 0;
      case 7:
         objects = this.objectStack;
         index = this.stackTop++;
         objects[index] = objects[index - 1];
         return 0;
      case 8:
         objects = this.objectStack;
         index = --this.stackTop;
         value = objects[index];
         objects[index] = null;
         objects[12] = value;
         return 0;
      case 9:
         this.intStack[this.stackTop++] = 10;
         return 0;
      case 10:
         this.intRegister = this.intStack[this.framePointer++];
         return 0;
      case 11:
         this.intStack[this.stackTop++] = this.argCount;
         return 0;
      case 12:
         this.intStack[this.stackTop++] = 16;
         return 0;
      case 13:
         index = this.stackTop - 1;
         int[] ints = this.intStack;
         // Copies the top int into local 14 and writes it back, so the stack is left as it was and
         // only slot 14 changes.
         ints[14] = ints[index];
         ints[index] = ints[14];
         return 0;
      case 14:
         objects = this.objectStack;
         index = this.stackTop - 1;
         value = objects[index];
         objects[index] = null;
         objects[14] = value;
         objects[index] = objects[12];
         return 0;
      case 15:
         objects = this.objectStack;
         index = this.stackTop++;
         objects[index] = objects[12];
         return 0;
      case 16:
         // Pops an int and normalises it to 0 or 1; opcode 33 gives the inverse test.
         this.intRegister = this.intStack[--this.stackTop] == 0 ? 0 : 1;
         return 0;
      case 17:
         objects = this.objectStack;
         index = this.stackTop - 1;
         value = objects[index];
         objects[index] = null;
         objects[15] = value;
         // After the top object is parked in 15 and replaced with local 14, that replacement is
         // popped into 16, so the net effect is one fewer entry.
         objects[index] = objects[14];
         index = --this.stackTop;
         value = objects[index];
         objects[index] = null;
         objects[16] = value;
         return 0;
      case 18:
         objects = this.objectStack;
         index = this.stackTop++;
         objects[index] = objects[15];
         return 0;
      case 19:
         objects = this.objectStack;
         index = --this.stackTop;
         value = objects[index];
         objects[index] = null;
         objects[15] = value;
         return 0;
      case 20:
         objects = this.objectStack;
         index = this.stackTop - 1;
         value = objects[index];
         objects[index] = null;
         objects[17] = value;
         objects[index] = objects[15];
         return 0;
      case 21:
         objects = this.objectStack;
         index = this.stackTop++;
         objects[index] = objects[17];
         return 0;
      case 22:
         objects = this.objectStack;
         index = this.stackTop++;
         objects[index] = objects[16];
         return 0;
      case 23:
         objects = this.objectStack;
         index = this.stackTop++;
         objects[index] = objects[14];
         return 0;
      case 24:
         objects = this.objectStack;
         index = this.stackTop - 1;
         value = objects[index];
         objects[index] = null;
         objects[12] = value;
         objects[index] = objects[13];
         return 0;
      case 25:
         objects = this.objectStack;
         index = this.stackTop++;
         objects[index] = objects[11];
         return 0;
      case 26:
         this.intStack[this.stackTop++] = 2;
         return 0;
      case 27:
         ints = this.intStack;
         index = this.stackTop++;
         ints[index] = 2;
         // Pushing the constant and then stepping back leaves the height unchanged while the top
         // becomes its remainder by 2, e.g. 7 gives 1; Java's % keeps the dividend's sign, so -7
         // gives -1.
         this.stackTop = index;
         ints[index - 1] %= ints[index];
         return 0;
      case 28:
         index = this.stackTop--;
         ints = this.intStack;
         ints[index - 2] %= ints[index - 1];
         return 0;
      case 29:
         this.intStack[this.stackTop++] = 113;
         return 0;
      case 30:
         index = this.stackTop--;
         ints = this.intStack;
         ints[index - 2] += ints[index - 1];
         return 0;
      case 31:
         ints = this.intStack;
         index = this.stackTop++;
         ints[index] = ints[index - 1];
         return 0;
      case 32:
         ints = this.intStack;
         index = this.stackTop++;
         ints[index] = 128;
         this.stackTop = index;
         ints[index - 1] %= ints[index];
         return 0;
      case 33:
         this.intRegister = this.intStack[--this.stackTop] != 0 ? 0 : 1;
         return 0;
      case 34:
         ints = this.intStack;
         index = this.stackTop++;
         ints[index] = 5;
         this.stackTop = index + 2;
         ints[index + 1] = 3;
         this.stackTop = index + 1;
         // Writes 5 and 3 above the top and multiplies them, a net push of 15.
         ints[index] *= ints[index + 1];
         return 0;
      case 35:
         ints = this.intStack;
         index = this.stackTop++;
         ints[index] = 51;
         this.stackTop = index;
         // Adds 51 to the top int and then duplicates the sum, e.g. 10 becomes 61 with another 61
         // above it; cases 63, 74 and 75 do the same with 47, 11 and 63.
         ints[index - 1] += ints[index];
         this.stackTop = index + 1;
         ints[index] = ints[index - 1];
         return 0;
      case 36:
         this.intRegister = this.intStack[--this.stackTop];
         return 0;
      case 37:
         this.intStack[this.stackTop++] = 17;
         return 0;
      case 38:
         this.intStack[this.stackTop++] = 37;
         return 0;
      case 39:
         this.intStack[this.stackTop++] = 89;
         return 0;
      case 40:
         this.intStack[this.stackTop++] = 98;
         return 0;
      case 41:
         objects = this.objectStack;
         index = this.stackTop--;
         value = objects[index - 1];
         this.objectStack[index - 1] = null;
         // Pops an object and sets intRegister to 1 only when it was null; opcode 48 reports the
         // opposite.
         this.intRegister = value != null ? 0 : 1;
         return 0;
      case 42:
         this.floatStack[this.stackTop++] = this.floatOperand;
         return 0;
      case 43:
         this.intStack[this.stackTop++] = -1;
         return 0;
      case 44:
         float[] floats = this.floatStack;
         index = this.stackTop++;
         floats[index] = 0.0F;
         this.stackTop = index;
         ints = this.intStack;
         float leftFloat = floats[index - 1];
         float rightFloat = floats[index];
         // Compares the top float with 0 and puts -1, 0 or 1 in the int array at that same index;
         // NaN fails both tests and gives -1.
         ints[index - 1] = leftFloat > rightFloat ? 1 : (leftFloat == rightFloat ? 0 : -1);
         return 0;
      case 45:
         ints = this.intStack;
         index = this.stackTop;
         ints[index - 2] += ints[index - 1];
         // The sum of the top two ints is cut to an unsigned 16-bit value in the lower slot and
         // the top is set to -1; the height is not changed.
         ints[index - 2] = (char)ints[index - 2];
         ints[index - 1] = -1;
         return 0;
      case 46:
         index = this.stackTop--;
         ints = this.intStack;
         ints[index - 2] -= ints[index - 1];
         return 0;
      case 47:
         objects = this.objectStack;
         this.objectRegister = objects[this.stackTop - 1];
         objects[this.stackTop - 1] = null;
         return 0;
      case 48:
         objects = this.objectStack;
         index = this.stackTop--;
         value = objects[index - 1];
         this.objectStack[index - 1] = null;
         this.intRegister = value == null ? 0 : trueFlag;
         return 0;
      case 49:
         this.longRegister = this.longStack[this.framePointer++];
         return 0;
      case 50:
         ints = this.intStack;
         index = this.stackTop++;
         ints[index] = -1;
         long[] longs = this.longStack;
         this.stackTop = index + 2;
         // Pushes two entries of different types, an int -1 followed by a long 0.
         longs[index + 1] = 0L;
         return 0;
      case 51:
         index = this.stackTop--;
         ints = this.intStack;
         ints[index - 2] -= ints[index - 1];
         // Subtracting then casting to char wraps negatives into 0 to 65535, e.g. 3 minus 5 gives
         // 65534.
         ints[index - 2] = (char)ints[index - 2];
         return 0;
      case 52:
         index = this.stackTop--;
         ints = this.intStack;
         // An arithmetic shift, so the sign is kept and only the low five bits of the count are
         // used.
         ints[index - 2] >>= ints[index - 1];
         return 0;
      case 53:
         this.intStack[this.stackTop++] = 13289;
         return 0;
      case 54:
         this.intStack[this.stackTop++] = 8;
         return 0;
      case 55:
         index = this.stackTop--;
         ints = this.intStack;
         ints[index - 2] >>= ints[index - 1];
         this.stackTop = index - 2;
         // Shifts the second int right by the top, then subtracts that from the third and wraps to
         // 16 bits, dropping two entries, e.g. 100, 64, 2 gives 84.
         ints[index - 3] -= ints[index - 2];
         ints[index - 3] = (char)ints[index - 3];
         return 0;
      case 56:
         this.longStack[this.stackTop++] = this.longOperand;
         return 0;
      case 57:
         this.longStack[this.stackTop++] = 0L;
         return 0;
      case 58:
         ints = this.intStack;
         index = this.stackTop--;
         long leftLong = this.longStack[index - 2];
         long rightLong = this.longStack[index - 1];
         // Compares the two top longs and puts -1, 0 or 1 in the int array at the lower index, one
         // entry down.
         ints[index - 2] = leftLong < rightLong ? -1 : (leftLong == rightLong ? 0 : 1);
         return 0;
      case 59:
         return 0;
      case 60:
         // Reads the top int without popping it.
         this.intRegister = this.intStack[this.stackTop - 1];
         return 0;
      case 61:
         this.intStack[this.stackTop++] = 55;
         return 0;
      case 62:
         index = this.stackTop--;
         ints = this.intStack;
         ints[index - 2] += ints[index - 1];
         this.stackTop = index;
         // After adding the top two ints the sum is duplicated and 128 is pushed, so 5 and 6
         // become 11, 11, 128.
         ints[index - 1] = ints[index - 2];
         this.stackTop = index + 1;
         ints[index] = 128;
         return 0;
      case 63:
         ints = this.intStack;
         index = this.stackTop++;
         ints[index] = 47;
         this.stackTop = index;
         ints[index - 1] += ints[index];
         this.stackTop = index + 1;
         ints[index] = ints[index - 1];
         return 0;
      case 64:
         this.intStack[this.stackTop++] = 128;
         return 0;
      case 65:
         this.intStack[this.stackTop++] = 1;
         return 0;
      case 66:
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 67:
         this.intStack[this.stackTop++] = 61;
         return 0;
      case 68:
         ints = this.intStack;
         index = this.stackTop++;
         // Int slot 11 holds the int given to the first constructor.
         ints[index] = ints[11];
         return 0;
      case 69:
         objects = this.objectStack;
         index = this.stackTop - 1;
         objects[index] = null;
         this.objectStack[index] = null;
         return 0;
      case 70:
         ints = this.intStack;
         index = this.stackTop++;
         ints[index] = 2;
         index = this.stackTop++;
         ints[index] = 2;
         return 0;
      case 71:
         index = this.stackTop--;
         ints = this.intStack;
         ints[index - 2] %= ints[index - 1];
         // The remainder is written at the lower slot but the height then drops below it, so both
         // operands leave the stack and the object entry at that index is cleared.
         this.stackTop = index - 2;
         this.objectStack[index - 2] = null;
         return 0;
      case 72:
         this.intStack[this.stackTop++] = 13;
         return 0;
      case 73:
         this.objectStack[this.stackTop++] = null;
         return 0;
      case 74:
         ints = this.intStack;
         index = this.stackTop++;
         ints[index] = 11;
         this.stackTop = index;
         ints[index - 1] += ints[index];
         this.stackTop = index + 1;
         ints[index] = ints[index - 1];
         return 0;
      case 75:
         ints = this.intStack;
         index = this.stackTop++;
         ints[index] = 63;
         this.stackTop = index;
         ints[index - 1] += ints[index];
         this.stackTop = index + 1;
         ints[index] = ints[index - 1];
         return 0;
      case 76:
         this.intStack[this.stackTop++] = 42;
         return 0;
      case 77:
         this.intStack[this.stackTop++] = 99;
         return 0;
      case 78:
         // Clears each object entry below the current height, then leaves a single entry holding
         // initialObject; locals at or above the old height stay as they were.
         slot = this.stackTop - 1;

         while(slot >= 0) {
            this.objectStack[slot] = null;
            --slot;
         }

         this.stackTop = 1;
         this.objectStack[0] = this.initialObject;
         return 0;
      default:
         return opcode;
      }
   }

   /**
    * Seeds object locals 10 and 12 and int local 11, with an empty stack and the frame pointer
    * unset.
    */
   public country(Object first, int intValue, Object third) {
      this.objectStack[10] = first;
      this.intStack[11] = intValue;
      this.objectStack[12] = third;
      this.stackTop = 0;
      this.framePointer = -1;
   }

   /**
    * Same as the other constructor except that the second value goes to object slot 11, which
    * opcodes 4 and 25 push.
    */
   public country(Object first, Object second, Object third) {
      this.objectStack[10] = first;
      this.objectStack[11] = second;
      this.objectStack[12] = third;
      this.stackTop = 0;
      this.framePointer = -1;
   }
}
