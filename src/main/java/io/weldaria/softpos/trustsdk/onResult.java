/*
 * Interprets one opcode per call to execute, with the caller setting input fields such as argInt,
 * objArg, longArg or floatArg beforehand and reading flag, objResult, longResult or floatResult
 * afterwards. The five typed arrays share a single top index, so slot n exists in every array at
 * once and each opcode decides which array it treats as the stack at that position. Opcode 1 opens
 * a read window at the current top, and opcodes 2, 15, 94 and 98 then consume it forward one slot
 * at a time. The constructors seed the fixed slots 10 and up, which later opcodes push, overwrite
 * or pop into, while the working stack grows from slot 0 toward them.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one instruction on
 * shared int/long/float/object stacks. Slots 10 to 15 hold the constructor arguments.
 */
public class onResult {
   /**
    * Condition output: opcodes 16, 45, 55, 104 and 114 store 0 or 1 here, while 15, 19 and 105
    * copy a raw int, so its meaning depends on whichever opcode last wrote it.
    */
   public int flag;

   /**
    * Caller-set operand: opcode 9 pushes it, and opcode 1 uses it as the number of slots to drop
    * before opening the read window.
    */
   public int argInt;

   public double doubleArg;

   /**
    * Caller-set object pushed by opcode 3; opcode 22 also places it alone at slot 0 after clearing
    * the object slots.
    */
   public Object objArg;

   /**
    * Filled by opcode 98, which reads the next long from the read window.
    */
   public long longResult;

   public double doubleResult;

   /**
    * Pushed onto the float array by opcode 95.
    */
   public float floatArg;

   /**
    * Pushed onto the long array by opcode 88.
    */
   public long longArg;

   /**
    * Filled by opcode 94 from the read window.
    */
   public float floatResult;

   /**
    * Filled by opcode 2 from the read window or by opcode 8 from the top slot; both null the
    * source slot so the machine no longer holds that reference.
    */
   public Object objResult;

   private final int[] intStack;

   private final long[] longStack;

   private final float[] floatStack;

   private final double[] doubleStack;

   private final Object[] objStack;

   /**
    * Index of the next free slot in all five arrays. Pushing past slot 9 writes over the
    * constructor slots, and going past 15 throws ArrayIndexOutOfBoundsException.
    */
   private int stackTop;

   /**
    * Starts at -1, so a read opcode run before opcode 1 indexes -1 and throws.
    */
   private int readPos;

   /**
    * Seeds only slots 10 and 11; slots 12, 13 and 15 stay null and int slot 14 stays 0 from array
    * initialisation.
    */
   public onResult(Object var1, Object var2) {
      this.intStack = new int[16];
      this.objStack = new Object[16];
      this.longStack = new long[16];
      this.floatStack = new float[16];
      this.doubleStack = new double[16];
      this.objStack[10] = var1;
      this.objStack[11] = var2;
      this.stackTop = 0;
      this.readPos = -1;
   }

   /**
    * The only constructor that stores an int in slot 14, which opcodes 73, 76 and 78 read.
    */
   public onResult(Object var1, Object var2, Object var3, Object var4, int var5, Object var6) {
      this.intStack = new int[16];
      this.objStack = new Object[16];
      this.longStack = new long[16];
      this.floatStack = new float[16];
      this.doubleStack = new double[16];
      this.objStack[10] = var1;
      this.objStack[11] = var2;
      this.objStack[12] = var3;
      this.objStack[13] = var4;
      this.intStack[14] = var5;
      this.objStack[15] = var6;
      this.stackTop = 0;
      this.readPos = -1;
   }

   /**
    * Runs a single instruction. Returns 0 when the opcode is known, otherwise the opcode itself.
    */
   public int execute(int var1){
      // No opcode checks bounds, so underflow or overflow surfaces as
      // ArrayIndexOutOfBoundsException. Opcode 0 falls to the default branch and also returns 0,
      // so a 0 result cannot tell it apart from a handled opcode.
      switch (var1) {
         case 1:
            // With stackTop 5 and argInt 2, the top becomes 3 and the window starts at slot 3, so
            // the next two reads take slots 3 and 4.
            stackTop = stackTop - argInt;
            readPos = stackTop;
            break;
         case 2:
            // Takes the next object in the window and clears it.
            objResult = objStack[readPos];
            objStack[readPos++] = null;
            break;
         case 3:
            objStack[stackTop++] = objArg;
            break;
         case 4:
            objStack[stackTop++] = objStack[10];
            break;
         // Net effect is a single push of 0: it pushes 2 and 2, pops one, and leaves 2 % 2.
         case 5:
            intStack[stackTop++] = 2;
            intStack[stackTop++] = 2;
            stackTop--;
            intStack[stackTop - 1] %= intStack[stackTop];
            break;
         case 6:
            objStack[--stackTop] = null;
            break;
         case 7:
            break;
         case 8:
            // Peeks without popping, so stackTop is unchanged and the slot is left null.
            objResult = objStack[stackTop - 1];
            objStack[stackTop - 1] = null;
            break;
         case 9:
            intStack[stackTop++] = argInt;
            break;
         case 10:
            intStack[stackTop++] = 119;
            break;
         case 11:
            stackTop--;
            // Binary ops pop the right operand and fold it into the new top; [3, 4] becomes [7].
            intStack[stackTop - 1] += intStack[stackTop];
            break;
         case 12:
            // Duplicates the top int.
            intStack[stackTop] = intStack[stackTop - 1];
            stackTop++;
            break;
         case 13:
            intStack[stackTop++] = 128;
            break;
         case 14:
            stackTop--;
            // [17, 5] becomes [2]; a zero divisor throws ArithmeticException.
            intStack[stackTop - 1] %= intStack[stackTop];
            break;
         case 15:
            // Reads the next int in the read window.
            flag = intStack[readPos++];
            break;
         case 16:
            // Pops; flag is 1 for any nonzero value.
            flag = intStack[--stackTop] == 0 ? 0 : 1;
            break;
         case 17:
            // Uses the slot above the top as scratch, so height is unchanged; 7 becomes 1.
            intStack[stackTop] = 2;
            intStack[stackTop - 1] %= intStack[stackTop];
            break;
         case 18:
            objStack[stackTop++] = null;
            break;
         case 19:
            flag = intStack[--stackTop];
            break;
         case 20:
            intStack[stackTop++] = 1;
            break;
         case 21:
            intStack[stackTop++] = 0;
            break;
         case 22:
            while (stackTop-- > 0) objStack[stackTop] = null;
            stackTop = 1;
            objStack[0] = objArg;
            break;
         case 23:
            intStack[stackTop++] = 2;
            break;
         case 24:
            intStack[stackTop++] = 83;
            break;
         case 25:
            // Both operands end up holding the sum without popping; [3, 4] becomes [7, 7].
            intStack[stackTop - 2] += intStack[stackTop - 1];
            intStack[stackTop - 1] = intStack[stackTop - 2];
            break;
         case 26:
            intStack[stackTop] = 128;
            intStack[stackTop - 1] %= intStack[stackTop];
            break;
         case 27:
            // Duplicates the top, then reduces the copy modulo 128; 300 becomes [300, 44].
            intStack[stackTop] = intStack[stackTop - 1];
            intStack[stackTop + 1] = 128;
            stackTop++;
            intStack[stackTop - 1] %= intStack[stackTop];
            break;
         case 28:
            intStack[stackTop++] = 4;
            intStack[stackTop++] = 0;
            break;
         case 29:
            stackTop--;
            // Integer division truncates toward zero, so -7 / 2 gives -3; a zero divisor throws.
            intStack[stackTop - 1] /= intStack[stackTop];
            break;
         case 30:
            // The remainder is written into the top slot, which is then popped on the object side,
            // so net height drops by one.
            intStack[stackTop] = 2;
            intStack[stackTop - 1] %= intStack[stackTop];
            objStack[--stackTop] = null;
            break;
         case 31:
            intStack[stackTop] = 23;
            // Adds 23 to the top and duplicates it; 5 becomes [28, 28].
            intStack[stackTop - 1] += intStack[stackTop];
            intStack[stackTop] = intStack[stackTop - 1];
            stackTop++;
            break;
         case 32: {
            objStack[stackTop++] = null;
            Object array = objStack[stackTop - 1];
            objStack[stackTop - 1] = null;
            intStack[stackTop - 1] = ((int[]) array).length;
            break;
         }
         case 33:
            intStack[stackTop++] = 77;
            break;
         case 34:
            intStack[stackTop++] = 39;
            break;
         case 35:
            // Duplicates the top object and also stores it in slot 11.
            objStack[stackTop] = objStack[stackTop - 1];
            objStack[11] = objStack[stackTop];
            objStack[stackTop] = objStack[stackTop - 1];
            stackTop++;
            break;
         case 36: {
            Object top = objStack[--stackTop];
            objStack[stackTop] = null;
            objStack[12] = top;
            break;
         }
         case 37:
            // The char cast keeps the low 16 bits as unsigned; -1 becomes 65535 and 70000 becomes
            // 4464.
            intStack[stackTop - 1] = (char) intStack[stackTop - 1];
            break;
         case 38:
            stackTop--;
            intStack[stackTop - 1] -= intStack[stackTop];
            break;
         case 39:
            objStack[stackTop - 1] = null;
            objStack[stackTop - 1] = objStack[12];
            break;
         case 40:
            intStack[stackTop++] = 30974;
            break;
         case 41:
            intStack[stackTop++] = 8;
            break;
         case 42:
            stackTop--;
            // Arithmetic shift keeps the sign, and Java uses only the low five bits of the count,
            // so a shift of 33 acts as 1.
            intStack[stackTop - 1] >>= intStack[stackTop];
            break;
         case 43:
            stackTop--;
            intStack[stackTop - 1] += intStack[stackTop];
            // Sum wraps to 16 bits; 65535 plus 1 gives 0.
            intStack[stackTop - 1] = (char) intStack[stackTop - 1];
            break;
         case 44:
            intStack[stackTop++] = 16;
            break;
         case 45: {
            Object top = objStack[--stackTop];
            objStack[stackTop] = null;
            // Pops; flag is 1 when the object is non-null.
            flag = top == null ? 0 : 1;
            break;
         }
         case 46:
            objStack[stackTop] = objStack[stackTop - 1];
            stackTop++;
            break;
         case 47: {
            // Moves the top object into slot 13 and puts slot 12 in its place, leaving the height
            // unchanged.
            Object top = objStack[stackTop - 1];
            objStack[stackTop - 1] = null;
            objStack[13] = top;
            objStack[stackTop - 1] = objStack[12];
            break;
         }
         case 48:
            objStack[stackTop++] = objStack[13];
            break;
         case 49:
            objStack[stackTop++] = objStack[11];
            break;
         case 50:
            intStack[stackTop++] = 15;
            break;
         case 51:
            // Same sum-and-copy as opcode 25, followed by a push of 128.
            intStack[stackTop - 2] += intStack[stackTop - 1];
            intStack[stackTop - 1] = intStack[stackTop - 2];
            intStack[stackTop++] = 128;
            break;
         case 52:
            intStack[stackTop++] = 38;
            intStack[stackTop++] = 0;
            break;
         case 53:
            stackTop--;
            // Divides, then pops one more slot on the object side, so net height drops by two.
            intStack[stackTop - 1] /= intStack[stackTop];
            objStack[--stackTop] = null;
            break;
         case 54:
            intStack[stackTop++] = 61;
            break;
         case 55:
            // Inverse of opcode 16: flag is 1 only when the popped value is 0.
            flag = intStack[--stackTop] != 0 ? 0 : 1;
            break;
         case 56: {
            Object top = objStack[--stackTop];
            objStack[stackTop] = null;
            objStack[13] = top;
            break;
         }
         case 57:
            objStack[stackTop++] = objStack[12];
            break;
         case 58:
            intStack[stackTop++] = 85;
            break;
         case 59:
            intStack[stackTop++] = 33;
            break;
         case 60:
            intStack[stackTop++] = 32;
            break;
         case 61:
            intStack[stackTop++] = 37;
            break;
         case 62:
            intStack[stackTop++] = 63;
            break;
         case 63:
            intStack[stackTop++] = 2;
            intStack[stackTop++] = 2;
            break;
         case 64:
            intStack[stackTop] = 87;
            intStack[stackTop - 1] += intStack[stackTop];
            break;
         case 65:
            intStack[stackTop] = 79;
            intStack[stackTop - 1] += intStack[stackTop];
            intStack[stackTop] = intStack[stackTop - 1];
            stackTop++;
            break;
         case 66:
            intStack[stackTop] = 67;
            intStack[stackTop - 1] += intStack[stackTop];
            intStack[stackTop] = intStack[stackTop - 1];
            stackTop++;
            break;
         case 67:
            intStack[stackTop++] = 41;
            break;
         case 68:
            intStack[stackTop++] = 64;
            break;
         case 69:
            intStack[stackTop++] = 97;
            break;
         case 70:
            intStack[stackTop] = 1;
            intStack[stackTop - 1] += intStack[stackTop];
            break;
         case 71:
            intStack[stackTop++] = 65;
            break;
         case 72:
            intStack[stackTop++] = 45;
            break;
         case 73:
            // Pushes the int constructor argument, which is 0 unless the six-argument constructor
            // was used.
            intStack[stackTop++] = intStack[14];
            break;
         case 74:
            intStack[stackTop] = 1;
            // Keeps only the lowest bit; 6 becomes 0 and 7 becomes 1.
            intStack[stackTop - 1] &= intStack[stackTop];
            break;
         case 75: {
            Object top = objStack[--stackTop];
            objStack[stackTop] = null;
            objStack[11] = top;
            break;
         }
         case 76:
            intStack[stackTop++] = intStack[14];
            intStack[stackTop++] = 2;
            break;
         case 77:
            stackTop--;
            intStack[stackTop - 1] &= intStack[stackTop];
            break;
         case 78:
            // Net effect pushes slot 14 masked with 4; with slot 14 at 6 it pushes 4.
            intStack[stackTop] = intStack[14];
            intStack[stackTop + 1] = 4;
            stackTop++;
            intStack[stackTop - 1] &= intStack[stackTop];
            break;
         case 79:
            objStack[stackTop++] = objStack[10];
            objStack[stackTop++] = objStack[11];
            break;
         case 80:
            intStack[stackTop] = 71;
            intStack[stackTop - 1] += intStack[stackTop];
            intStack[stackTop] = intStack[stackTop - 1];
            stackTop++;
            break;
         case 81: {
            // Replaces the top object with its int[] length in the same slot, then pops that slot,
            // so net height drops by one.
            Object array = objStack[stackTop - 1];
            objStack[stackTop - 1] = null;
            intStack[stackTop - 1] = ((int[]) array).length;
            objStack[--stackTop] = null;
            break;
         }
         case 82:
            intStack[stackTop] = 25;
            intStack[stackTop - 1] += intStack[stackTop];
            intStack[stackTop] = intStack[stackTop - 1];
            stackTop++;
            break;
         case 83:
            intStack[stackTop++] = 80;
            break;
         case 84:
            intStack[stackTop++] = 93;
            break;
         case 85:
            intStack[stackTop++] = 52;
            break;
         case 86:
            intStack[stackTop++] = 99;
            break;
         case 87:
            intStack[stackTop] = 16;
            // Yields the upper 16 bits as unsigned; 0x12345678 gives 0x1234, and -1 gives 65535
            // because the shift keeps the sign before the char cast.
            intStack[stackTop - 1] >>= intStack[stackTop];
            intStack[stackTop - 1] = (char) intStack[stackTop - 1];
            break;
         case 88:
            longStack[stackTop++] = longArg;
            break;
         case 89:
            longStack[stackTop] = 0L;
            // Compares the long at the top with 0 and writes -1, 0 or 1 into the int array at that
            // same slot, without popping.
            intStack[stackTop - 1] = longStack[stackTop - 1] < longStack[stackTop] ? -1 : longStack[stackTop - 1] == longStack[stackTop] ? 0 : 1;
            break;
         case 90:
            intStack[stackTop++] = 1463;
            break;
         case 91:
            longStack[stackTop++] = 0L;
            break;
         case 92:
            // Compares the two top longs, pops both, and subtracts the result from the int just
            // below them; with int 10 and longs 5 then 3 the comparison is 1 and the int becomes
            // 9.
            intStack[stackTop - 2] = longStack[stackTop - 2] < longStack[stackTop - 1] ? -1 : longStack[stackTop - 2] == longStack[stackTop - 1] ? 0 : 1;
            stackTop -= 2;
            intStack[stackTop - 1] -= intStack[stackTop];
            intStack[stackTop - 1] = (char) intStack[stackTop - 1];
            break;
         case 93:
            floatStack[stackTop++] = 0.0F;
            break;
         case 94:
            floatResult = floatStack[readPos++];
            break;
         case 95:
            floatStack[stackTop++] = floatArg;
            break;
         case 96:
            floatStack[stackTop] = 0.0F;
            // NaN fails both tests and yields -1.
            intStack[stackTop - 1] = floatStack[stackTop - 1] > floatStack[stackTop] ? 1 : floatStack[stackTop - 1] == floatStack[stackTop] ? 0 : -1;
            break;
         case 97:
            intStack[stackTop++] = -1;
            break;
         case 98:
            // Reads the next long in the read window.
            longResult = longStack[readPos++];
            break;
         case 99:
            stackTop--;
            // Remainder, then one more pop on the object side, so net height drops by two.
            intStack[stackTop - 1] %= intStack[stackTop];
            objStack[--stackTop] = null;
            break;
         case 100:
            intStack[stackTop++] = 23;
            break;
         case 101:
            // Duplicates the top int and pushes 128 above it, for a net gain of two slots.
            intStack[stackTop] = intStack[stackTop - 1];
            stackTop++;
            intStack[stackTop++] = 128;
            break;
         case 102:
            intStack[stackTop] = 31;
            // Multiplies the top by 31 in place, then pushes slot 10 into the next object slot.
            intStack[stackTop - 1] *= intStack[stackTop];
            objStack[stackTop++] = objStack[10];
            break;
         case 103:
            stackTop--;
            // Adds the top two ints and multiplies by 31; [2, 3] becomes [155].
            intStack[stackTop - 1] += intStack[stackTop];
            intStack[stackTop] = 31;
            intStack[stackTop - 1] *= intStack[stackTop];
            break;
         case 104: {
            Object top = objStack[--stackTop];
            objStack[stackTop] = null;
            // Inverse of opcode 45: flag is 1 when the popped object is null.
            flag = top != null ? 0 : 1;
            break;
         }
         case 105:
            // Copies the top int into flag without popping.
            flag = intStack[stackTop - 1];
            break;
         case 106:
            intStack[stackTop++] = 86;
            break;
         case 107:
            stackTop--;
            intStack[stackTop - 1] <<= intStack[stackTop];
            break;
         case 108:
            // Shifts the second int by the top and overwrites the top with 38; [64, 2] becomes
            // [16, 38].
            intStack[stackTop - 2] >>= intStack[stackTop - 1];
            intStack[stackTop - 1] = 38;
            break;
         case 109:
            stackTop--;
            intStack[stackTop - 1] *= intStack[stackTop];
            break;
         case 110:
            intStack[stackTop++] = 1;
            break;
         case 111:
            intStack[stackTop++] = 96;
            break;
         case 112:
            intStack[stackTop++] = 42;
            break;
         case 113:
            intStack[stackTop++] = 71;
            break;
         case 114: {
            // Pops two objects; flag is 1 only when both are the same reference, not merely equal.
            stackTop -= 2;
            Object first = objStack[stackTop];
            objStack[stackTop] = null;
            Object second = objStack[stackTop + 1];
            objStack[stackTop + 1] = null;
            flag = first != second ? 0 : 1;
            break;
         }
         case 115:
            intStack[stackTop++] = 69;
            break;
         case 116:
            intStack[stackTop] = 79;
            intStack[stackTop - 1] += intStack[stackTop];
            break;
         default:
            // Unknown opcodes change no state.
            return var1;
      }
      return 0;
   }

   /**
    * Seeds slots 10 to 13; int slot 14 stays 0 and slot 15 stays null.
    */
   public onResult(Object var1, Object var2, Object var3, Object var4) {
      this.intStack = new int[16];
      this.objStack = new Object[16];
      this.longStack = new long[16];
      this.floatStack = new float[16];
      this.doubleStack = new double[16];
      this.objStack[10] = var1;
      this.objStack[11] = var2;
      this.objStack[12] = var3;
      this.objStack[13] = var4;
      this.stackTop = 0;
      this.readPos = -1;
   }

   /**
    * Seeds only slot 10; opcodes reading slots 11 to 15 see null or 0.
    */
   public onResult(Object var1) {
      this.intStack = new int[16];
      this.objStack = new Object[16];
      this.longStack = new long[16];
      this.floatStack = new float[16];
      this.doubleStack = new double[16];
      this.objStack[10] = var1;
      this.stackTop = 0;
      this.readPos = -1;
   }
}
