/*
 * Implements a stack machine driven one opcode at a time: callers set the public input fields,
 * call execute, then read the public result fields. A single stackPointer indexes five parallel
 * 13-slot arrays, and each opcode picks which typed array it reads or writes at that position.
 * Constructors preload slots 8 to 11 with their arguments, and opcodes 4, 34, 52 and 64 to 67 move
 * values between those reserved slots, slot 12 and the stack top. Opcode 1 drops a frame of
 * frameSize slots, and opcodes 2, 14, 44 and 55 then read through that frame upward via readIndex.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards;

public class EmvKt {
   /**
    * Object output written by opcodes 2 and 7.
    */
   public Object result;
   /**
    * Pushed onto the float array by opcode 56.
    */
   public float floatInput;
   public double doubleInput;
   /**
    * Pushed by opcode 3; after opcode 30 it is the only object left on the stack, at slot 0.
    */
   public Object objectInput;
   /**
    * Filled by opcode 44 from the frame opened by opcode 1.
    */
   public long longResult;
   public double doubleResult;
   /**
    * Pushed onto the long array by opcode 35.
    */
   public long longInput;
   /**
    * Set by opcodes 14, 15, 23 and 27.
    */
   public int intResult;
   /**
    * Number of slots opcode 1 drops from the stack; opcode 9 pushes it as an int.
    */
   public int frameSize;
   /**
    * Filled by opcode 55 from the frame opened by opcode 1.
    */
   public float floatResult;
   /**
    * Each typed array has 13 slots and uses the same stackPointer, so an index past 12 throws
    * ArrayIndexOutOfBoundsException; int slots 9 and 10 hold constructor values that a push at
    * that depth replaces.
    */
   private final int[] intStack = new int[13];
   private final long[] longStack = new long[13];
   private final float[] floatStack = new float[13];
   private final double[] doubleStack = new double[13];
   /**
    * Object slots 8, 9 and 11 are preloaded by the constructors, and slot 12 is written only by
    * opcode 64.
    */
   private final Object[] objectStack = new Object[13];
   /**
    * Index of the next free slot, shared by all five arrays.
    */
   private int stackPointer;
   /**
    * Stays -1 until opcode 1 runs, so a frame read before then indexes -1 and throws.
    */
   private int readIndex;

   // Runs one instruction of a small stack machine; returns 0 when handled, otherwise the instruction itself.
   public int execute(int program) {
      int one = 1;
      switch (program) {
         case 1:
            // Example: stackPointer 5 and frameSize 3 give 2 for both fields, so the following
            // reads walk slots 2, 3 and 4.
            this.readIndex = this.stackPointer -= frameSize;
            return 0;
         case 2:
            {
               // Clears the slot after reading so the stack keeps no reference to the value, then
               // moves readIndex up by one.
               Object[] objects = this.objectStack;
               int index = this.readIndex;
               this.readIndex = index + 1;
               Object value = objects[index];
               objects[index] = null;
               result = value;
               return 0;
            }
         case 3:
            this.objectStack[this.stackPointer++] = objectInput;
            return 0;
         case 4:
            {
               Object[] objects = this.objectStack;
               // Slot 8 is set by every constructor.
               objects[this.stackPointer++] = objects[8];
               return 0;
            }
         case 5:
            {
               int[] ints = this.intStack;
               int top = this.stackPointer;
               int next = this.stackPointer = top + 1;
               ints[top] = 2;
               this.stackPointer = top + 2;
               ints[next] = 2;
               return 0;
            }
         case 6:
            {
               int top = this.stackPointer;
               int next = this.stackPointer = top - 1;
               int[] ints = this.intStack;
               ints[top - 2] = ints[top - 2] % ints[next];
               int below = this.stackPointer = top - 2;
               this.objectStack[below] = null;
               return 0;
            }
         case 7:
            {
               // Moves the top object into result and nulls it, but leaves stackPointer unchanged,
               // so the emptied slot still counts as occupied.
               Object[] objects = this.objectStack;
               int top = this.stackPointer;
               Object value = objects[top - 1];
               objects[top - 1] = null;
               result = value;
               return 0;
            }
         case 8:
            // No-op; the break reaches the return 0 after the switch, same as returning directly.
            break;
         case 9:
            // Uses break rather than return, which still ends at return 0.
            this.intStack[this.stackPointer++] = frameSize;
            break;
         case 10:
            // This and the other one-line int cases push a fixed literal and raise stackPointer by
            // one without touching the other arrays.
            this.intStack[this.stackPointer++] = 63;
            return 0;
         case 11:
            {
               // Adds the top int into the one below and pops one; overflow wraps as normal int
               // arithmetic.
               int top = this.stackPointer;
               int next = this.stackPointer = top - 1;
               int[] ints = this.intStack;
               ints[top - 2] = ints[top - 2] + ints[next];
               return 0;
            }
         case 12:
            {
               int[] ints = this.intStack;
               int top = this.stackPointer;
               int next = this.stackPointer = top + 1;
               // Duplicates the top int and then pushes 128: [x] becomes [x, x, 128], pointer up
               // by two.
               ints[top] = ints[top - 1];
               this.stackPointer = top + 2;
               ints[next] = 128;
               return 0;
            }
         case 13:
            {
               // Replaces the lower int with lower % top and pops one; a zero divisor throws
               // ArithmeticException.
               int top = this.stackPointer;
               int next = this.stackPointer = top - 1;
               int[] ints = this.intStack;
               ints[top - 2] = ints[top - 2] % ints[next];
               return 0;
            }
         case 14:
            // Reads the int at readIndex and advances it, leaving stackPointer alone.
            intResult = this.intStack[this.readIndex++];
            return 0;
         case 15:
            {
               // Pops an int and stores its logical negation: 0 gives 1, 5 gives 0.
               int index = --this.stackPointer;
               intResult = this.intStack[index] != 0 ? 0 : one;
               return 0;
            }
         case 16:
            {
               int[] ints = this.intStack;
               int top = this.stackPointer;
               // Net effect is top = top % 2 with stackPointer unchanged: 7 becomes 1, and -7
               // becomes -1 because the Java remainder takes the dividend's sign.
               this.stackPointer = top + 1;
               ints[top] = 2;
               this.stackPointer = top;
               ints[top - 1] = ints[top - 1] % ints[top];
               return 0;
            }
         case 17:
            {
               int[] ints = this.intStack;
               int top = this.stackPointer;
               // Adds 113 to the top int and then duplicates it: [4] becomes [117, 117], pointer
               // up by one.
               this.stackPointer = top + 1;
               ints[top] = 113;
               this.stackPointer = top;
               ints[top - 1] = ints[top - 1] + ints[top];
               this.stackPointer = top + 1;
               ints[top] = ints[top - 1];
               return 0;
            }
         case 18:
            {
               int[] ints = this.intStack;
               int top = this.stackPointer;
               // Net effect is top = top % 128 with pointer unchanged: 300 becomes 44.
               this.stackPointer = top + 1;
               ints[top] = 128;
               this.stackPointer = top;
               ints[top - 1] = ints[top - 1] % ints[top];
               return 0;
            }
         case 19:
            this.intStack[this.stackPointer++] = 2;
            return 0;
         case 20:
            this.intStack[this.stackPointer++] = 105;
            return 0;
         case 21:
            {
               int[] ints = this.intStack;
               int top = this.stackPointer;
               // Duplicates the top int, raising the pointer by one.
               this.stackPointer = top + 1;
               ints[top] = ints[top - 1];
               return 0;
            }
         case 22:
            this.intStack[this.stackPointer++] = 128;
            return 0;
         case 23:
            {
               // Pops an int and sets intResult to 1 for any nonzero value, 0 otherwise.
               int index = --this.stackPointer;
               intResult = this.intStack[index] == 0 ? 0 : one;
               return 0;
            }
         case 24:
            this.objectStack[this.stackPointer++] = null;
            return 0;
         case 25:
            {
               // Pops one slot and nulls its object entry; the other arrays at that index keep
               // their old values.
               int index = --this.stackPointer;
               this.objectStack[index] = null;
               return 0;
            }
         case 26:
            {
               int[] ints = this.intStack;
               int top = this.stackPointer;
               // Adds 43 to the top int without duplicating: [4] becomes [47], pointer unchanged.
               this.stackPointer = top + 1;
               ints[top] = 43;
               this.stackPointer = top;
               ints[top - 1] = ints[top - 1] + ints[top];
               return 0;
            }
         case 27:
            // Pops the top int into intResult.
            intResult = this.intStack[--this.stackPointer];
            return 0;
         case 28:
            this.intStack[this.stackPointer++] = 0;
            return 0;
         case 29:
            this.intStack[this.stackPointer++] = 1;
            return 0;
         case 30:
            {
               // Nulls every object slot below stackPointer, which also wipes reserved slots 8 and
               // above when stackPointer is past them; the int, long, float and double arrays are
               // untouched.
               for (int index = this.stackPointer - 1; index >= 0; index--) {
                  this.objectStack[index] = null;
               }
               Object[] objects = this.objectStack;
               // The stack then holds exactly one entry, objectInput at slot 0.
               this.stackPointer = 1;
               objects[0] = objectInput;
               return 0;
            }
         case 31:
            {
               int[] ints = this.intStack;
               int top = this.stackPointer;
               this.stackPointer = top + 1;
               ints[top] = 89;
               this.stackPointer = top;
               ints[top - 1] = ints[top - 1] + ints[top];
               this.stackPointer = top + 1;
               ints[top] = ints[top - 1];
               return 0;
            }
         case 32:
            this.intStack[this.stackPointer++] = 6;
            return 0;
         case 33:
            this.intStack[this.stackPointer++] = 32;
            return 0;
         case 34:
            {
               Object[] objects = this.objectStack;
               // Slot 9 comes from the two-argument constructor or from the latest opcode 67.
               objects[this.stackPointer++] = objects[9];
               return 0;
            }
         case 35:
            // Writes only the long array; the int and object entries at that index keep whatever
            // they held.
            this.longStack[this.stackPointer++] = longInput;
            return 0;
         case 36:
            {
               int top = this.stackPointer;
               int next = this.stackPointer = top - 1;
               int[] ints = this.intStack;
               long[] longs = this.longStack;
               // Compares the two longs below the pointer and writes -1, 0 or 1 into the int array
               // at the lower position, popping one: longs 3 and 9 give -1.
               long left = longs[top - 2];
               long right = longs[next];
               ints[top - 2] = left < right ? -1 : left == right ? 0 : 1;
               return 0;
            }
         case 37:
            {
               int[] ints = this.intStack;
               int top = this.stackPointer;
               int next = this.stackPointer = top + 1;
               // Pushes three int zeros, raising the pointer by three.
               ints[top] = 0;
               int after = this.stackPointer = top + 2;
               ints[next] = 0;
               this.stackPointer = top + 3;
               ints[after] = 0;
               return 0;
            }
         case 38:
            {
               int top = this.stackPointer;
               int next = this.stackPointer = top - 1;
               int[] ints = this.intStack;
               // Subtracts the top int from the one below and pops one: [10, 3] becomes [7].
               ints[top - 2] = ints[top - 2] - ints[next];
               return 0;
            }
         case 39:
            {
               int[] ints = this.intStack;
               int top = this.stackPointer;
               // Narrows the top int to 16 bits in place: 40000 becomes -25536.
               ints[top - 1] = (short) ints[top - 1];
               return 0;
            }
         case 40:
            {
               int[] ints = this.intStack;
               int top = this.stackPointer;
               int next = this.stackPointer = top + 1;
               // Pushes two int zeros.
               ints[top] = 0;
               this.stackPointer = top + 2;
               ints[next] = 0;
               return 0;
            }
         case 41:
            {
               int[] ints = this.intStack;
               int top = this.stackPointer;
               // Narrows the top int to 8 bits in place: 200 becomes -56.
               ints[top - 1] = (byte) ints[top - 1];
               return 0;
            }
         case 42:
            this.intStack[this.stackPointer++] = 48;
            return 0;
         case 43:
            this.longStack[this.stackPointer++] = 0L;
            return 0;
         case 44:
            // Reads the long at readIndex and advances it.
            longResult = this.longStack[this.readIndex++];
            return 0;
         case 45:
            this.intStack[this.stackPointer++] = 31;
            return 0;
         case 46:
            {
               int top = this.stackPointer;
               int next = top - 1;
               this.stackPointer = next;
               int[] ints = this.intStack;
               // Stores the sum of the top two ints in both slots and leaves the pointer where it
               // started: [3, 4] becomes [7, 7].
               ints[top - 2] = ints[top - 2] + ints[next];
               this.stackPointer = top;
               ints[next] = ints[top - 2];
               return 0;
            }
         case 47:
            {
               int[] ints = this.intStack;
               int top = this.stackPointer;
               this.stackPointer = top + 1;
               ints[top] = 85;
               this.stackPointer = top;
               ints[top - 1] = ints[top - 1] + ints[top];
               this.stackPointer = top + 1;
               ints[top] = ints[top - 1];
               return 0;
            }
         case 48:
            this.intStack[this.stackPointer++] = 0;
            return 0;
         case 49:
            {
               int top = this.stackPointer;
               int next = this.stackPointer = top - 1;
               int[] ints = this.intStack;
               // Same shape as opcode 6 but with truncating division: for [7, 2] the lower slot
               // becomes 3, then the pointer drops by two and that object slot is nulled; a zero
               // divisor throws ArithmeticException.
               ints[top - 2] = ints[top - 2] / ints[next];
               int below = this.stackPointer = top - 2;
               this.objectStack[below] = null;
               return 0;
            }
         case 50:
            this.intStack[this.stackPointer++] = 26;
            return 0;
         case 51:
            this.intStack[this.stackPointer++] = 1;
            return 0;
         case 52:
            {
               Object[] objects = this.objectStack;
               // Slot 11 is set only by the four-argument constructor, so the other constructors
               // leave null here.
               objects[this.stackPointer++] = objects[11];
               return 0;
            }
         case 53:
            {
               int[] ints = this.intStack;
               int top = this.stackPointer;
               int next = this.stackPointer = top + 1;
               // Pushes 48 and then 0, raising the pointer by two.
               ints[top] = 48;
               this.stackPointer = top + 2;
               ints[next] = 0;
               return 0;
            }
         case 54:
            this.floatStack[this.stackPointer++] = 0.0F;
            return 0;
         case 55:
            // Reads the float at readIndex and advances it.
            floatResult = this.floatStack[this.readIndex++];
            return 0;
         case 56:
            this.floatStack[this.stackPointer++] = floatInput;
            return 0;
         case 57:
            {
               int top = this.stackPointer;
               int next = this.stackPointer = top - 1;
               int[] ints = this.intStack;
               float[] floats = this.floatStack;
               float left = floats[top - 2];
               float right = floats[next];
               // Writes 1, 0 or -1 into the int array and pops one: 2.5 against 1.0 gives 1, and a
               // NaN on either side fails both tests, giving -1.
               ints[top - 2] = left > right ? 1 : left == right ? 0 : -1;
               return 0;
            }
         case 58:
            this.intStack[this.stackPointer++] = 99;
            return 0;
         case 59:
            {
               int[] ints = this.intStack;
               int top = this.stackPointer;
               Object[] objects = this.objectStack;
               Object value = objects[top - 1];
               objects[top - 1] = null;
               // Casts the top object to int[] and writes its length into the int slot at that
               // index, then lowers the pointer and nulls the object; a null throws
               // NullPointerException and any other type throws ClassCastException.
               ints[top - 1] = ((int[]) value).length;
               objects[this.stackPointer = top - 1] = null;
               return 0;
            }
         case 60:
            this.intStack[this.stackPointer++] = 111;
            return 0;
         case 61:
            this.intStack[this.stackPointer++] = 18;
            return 0;
         case 62:
            this.intStack[this.stackPointer++] = 5;
            return 0;
         case 63:
            this.intStack[this.stackPointer++] = 3;
            return 0;
         case 64:
            {
               Object[] objects = this.objectStack;
               int top = this.stackPointer;
               // Copies the top object into slot 12 through a temporary push that is nulled again,
               // leaving the original on the stack, then pushes int slot 9; net pointer change is
               // plus one.
               this.stackPointer = top + 1;
               objects[top] = objects[top - 1];
               this.stackPointer = top;
               Object value = objects[top];
               objects[top] = null;
               objects[12] = value;
               int[] ints = this.intStack;
               this.stackPointer = top + 1;
               ints[top] = ints[9];
               return 0;
            }
         case 65:
            {
               Object[] objects = this.objectStack;
               // Slot 12 is written only by opcode 64, so it is null until that opcode has run.
               objects[this.stackPointer++] = objects[12];
               return 0;
            }
         case 66:
            {
               int[] ints = this.intStack;
               // Int slot 10 is set by the four-argument constructor from hmac_tag_size.
               ints[this.stackPointer++] = ints[10];
               return 0;
            }
         case 67:
            {
               // Pops the top object into slot 9, replacing the constructor's value there; opcode
               // 34 reads it back.
               int index = this.stackPointer - 1;
               this.stackPointer = index;
               Object[] objects = this.objectStack;
               Object value = objects[index];
               objects[index] = null;
               objects[9] = value;
               return 0;
            }
         case 68:
            {
               int[] ints = this.intStack;
               int top = this.stackPointer;
               this.stackPointer = top + 1;
               ints[top] = 16;
               this.stackPointer = top;
               // Arithmetic shift right by 16 then a short cast: 0x12345678 gives 4660, and
               // 0x80000000 gives -32768 because the sign bit is carried down.
               ints[top - 1] = ints[top - 1] >> ints[top];
               ints[top - 1] = (short) ints[top - 1];
               return 0;
            }
         case 69:
            this.intStack[this.stackPointer++] = -1;
            return 0;
         case 70:
            {
               int top = this.stackPointer;
               int next = this.stackPointer = top - 1;
               int[] ints = this.intStack;
               // Subtracts and then narrows to a byte, popping one: [200, 10] gives 190, stored as
               // -66.
               ints[top - 2] = ints[top - 2] - ints[next];
               ints[top - 2] = (byte) ints[top - 2];
               return 0;
            }
         case 71:
            this.intStack[this.stackPointer++] = 16;
            return 0;
         case 72:
            {
               int top = this.stackPointer;
               int next = this.stackPointer = top - 1;
               int[] ints = this.intStack;
               // Shifts the second int right by the top one, pops both, and adds the shifted value
               // into the int below them: [10, 256, 4] becomes [26]; Java uses only the low five
               // bits of the shift count.
               ints[top - 2] = ints[top - 2] >> ints[next];
               int below = this.stackPointer = top - 2;
               ints[top - 3] = ints[top - 3] + ints[below];
               return 0;
            }
         case 73:
            {
               int top = this.stackPointer;
               int next = top - 1;
               this.stackPointer = next;
               int[] ints = this.intStack;
               // Adds the top int into the one below and puts 0 where the top was, leaving the
               // pointer unchanged: [3, 4] becomes [7, 0].
               ints[top - 2] = ints[top - 2] + ints[next];
               this.stackPointer = top;
               ints[next] = 0;
               return 0;
            }
         case 74:
            {
               int[] ints = this.intStack;
               int top = this.stackPointer;
               this.stackPointer = top + 1;
               ints[top] = 8;
               this.stackPointer = top;
               // Arithmetic shift right by 8 then a byte cast: 0x1234 gives 18, and 0xFF00 gives
               // 255, stored as -1.
               ints[top - 1] = ints[top - 1] >> ints[top];
               ints[top - 1] = (byte) ints[top - 1];
               return 0;
            }
         case 75:
            this.intStack[this.stackPointer++] = 95;
            return 0;
         case 76:
            this.intStack[this.stackPointer++] = 115;
            return 0;
         case 77:
            this.intStack[this.stackPointer++] = 59;
            return 0;
         case 78:
            {
               int[] ints = this.intStack;
               int top = this.stackPointer;
               int next = this.stackPointer = top + 1;
               ints[top] = 5;
               this.stackPointer = top + 2;
               ints[next] = 0;
               int divisorIndex = this.stackPointer = top + 1;
               ints[top] /= ints[divisorIndex];
               return 0;
            }
         case 79:
            this.intStack[this.stackPointer++] = 65;
            return 0;
         case 80:
            this.intStack[this.stackPointer++] = 90;
            return 0;
         case 81:
            {
               int[] ints = this.intStack;
               int top = this.stackPointer;
               int next = this.stackPointer = top + 1;
               // Pushes 2 and 2, then replaces them with 2 % 2, so the net effect is one pushed 0.
               ints[top] = 2;
               this.stackPointer = top + 2;
               ints[next] = 2;
               int divisorIndex = this.stackPointer = top + 1;
               ints[top] %= ints[divisorIndex];
               return 0;
            }
         case 82:
            {
               int[] ints = this.intStack;
               int top = this.stackPointer;
               this.stackPointer = top + 1;
               // Adds 83 to the top int and duplicates it, the same pattern as opcodes 17, 31, 47
               // and 83.
               ints[top] = 83;
               this.stackPointer = top;
               ints[top - 1] = ints[top - 1] + ints[top];
               this.stackPointer = top + 1;
               ints[top] = ints[top - 1];
               return 0;
            }
         case 83:
            {
               int[] ints = this.intStack;
               int top = this.stackPointer;
               this.stackPointer = top + 1;
               // Adds 19 to the top int and duplicates it: [1] becomes [20, 20].
               ints[top] = 19;
               this.stackPointer = top;
               ints[top - 1] = ints[top - 1] + ints[top];
               this.stackPointer = top + 1;
               ints[top] = ints[top - 1];
               return 0;
            }
         case 84:
            this.intStack[this.stackPointer++] = 38;
            return 0;
         case 85:
            this.intStack[this.stackPointer++] = 94;
            return 0;
         default:
            // Unknown opcodes come back unchanged; opcode 0 also lands here and returns 0, which
            // looks the same as a handled opcode.
            return program;
      }
      return 0;
   }

   public EmvKt(Object callback, int block_size, int hmac_tag_size, Object host) {
      // Fills reserved slots that later opcodes read: object 8 for opcode 4, int 9 for opcode 64,
      // int 10 for opcode 66 and object 11 for opcode 52.
      this.objectStack[8] = callback;
      this.intStack[9] = block_size;
      this.intStack[10] = hmac_tag_size;
      this.objectStack[11] = host;
      this.stackPointer = 0;
      // -1 means no frame is open yet; see readIndex.
      this.readIndex = -1;
   }

   public EmvKt(Object callback, Object session_context) {
      // Object slot 9 is set here, so opcode 34 pushes session_context until opcode 67 replaces
      // it.
      this.objectStack[8] = callback;
      this.objectStack[9] = session_context;
      this.stackPointer = 0;
      this.readIndex = -1;
   }

   public EmvKt(Object token) {
      // Only object slot 8 is preloaded, so opcodes 34 and 52 push null and opcodes 64 and 66 read
      // the int array's default 0 until something writes those slots.
      this.objectStack[8] = token;
      this.stackPointer = 0;
      this.readIndex = -1;
   }
}
