/*
 * Runs one opcode at a time, chosen by the argument to execute, against five parallel operand
 * arrays (int, long, float, double and Object) that share one top index. A slot's type at any
 * moment is simply whichever array the last opcode wrote through. Callers set an operand field,
 * run a sequence of opcodes, then drop values with opcode 3 and read them back through the result
 * fields. A constructor seeds register slots 14 and 15 before any opcode runs. Later opcodes move
 * values between registers 14 to 26 and the live stack. Unmatched opcodes change nothing and are
 * handed back as the return value.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one opcode against
 * typed operand stacks. Slots 14 and above of the stacks serve as registers.
 */
public class TrustErrorHostDownError {
   /**
    * Read only by opcode 88, which pushes it onto the float array.
    */
   public float floatOperand;
   public double doubleValue2;
   public double doubleValue1;
   /**
    * Read by opcode 13, which pushes it, and by opcode 3, which uses it as the number of slots to
    * drop.
    */
   public int intOperand;
   /**
    * Read only by opcode 99, which pushes it onto the long array.
    */
   public long longOperand;
   /**
    * Written by opcodes 4 and 11, each of which nulls the stack slot the reference came from.
    */
   public Object objectResult;
   /**
    * Pushed by opcode 1 and placed in slot 0 by the reset in opcode 27.
    */
   public Object objectInput;
   /**
    * Slot k of every array belongs to the same logical slot, indexed through stackTop. Slots below
    * 14 act as the live stack and 14 to 26 as registers. Nothing stops the stack at slot 13, so
    * registers stay intact only while stackTop is at most 14, and several opcodes also write
    * scratch values one slot above the top.
    */
   private final int[] intStack = new int[27];
   /**
    * Set by opcodes 17, 19, 24, 44, 84 and 149; the four flag opcodes among them store only 0 or
    * 1.
    */
   public int intResult;
   /**
    * Set only by opcode 30.
    */
   public long longResult;
   private final long[] longStack = new long[27];
   private final float[] floatStack = new float[27];
   private final double[] doubleStack = new double[27];
   private final Object[] objectStack = new Object[27];
   /**
    * Set only by opcode 87.
    */
   public float floatResult;
   /**
    * Cursor for the result opcodes 4, 17, 30 and 87, each of which advances it by one. It starts
    * at -1, outside every array, so those reads work only after opcode 3 has pointed it at real
    * slots.
    */
   private int readIndex;
   /**
    * Index of the first free slot; constructors start it at 0 and opcode 27 resets it to 1.
    */
   private int stackTop;

   /**
    * Returns 0 after any matched opcode and returns the argument itself otherwise, so a non-zero
    * return marks an unknown opcode. Opcode 0 also falls through to the default and returns 0,
    * which looks the same as success.
    */
   public int execute(int dispatchIndex) {
      switch(dispatchIndex) {
      case 1:
         this.objectStack[this.stackTop++] = this.objectInput;
         return 0;
      case 2:
         this.objectStack[this.stackTop++] = this.objectStack[15];
         return 0;
      case 3:
         // Drops intOperand slots at once and aims readIndex at the lowest dropped slot, so the
         // result opcodes read them from bottom to top. Example: stackTop 5 and intOperand 2 give
         // stackTop and readIndex 3; opcode 17 then reads intStack[3] and moves readIndex to 4.
         // The dropped values stay in the arrays until overwritten.
         this.stackTop -= this.intOperand;
         this.readIndex = this.stackTop;
         return 0;
      case 4:
         this.objectResult = this.objectStack[this.readIndex];
         // Only the object read clears its slot, releasing the reference; the int, long and float
         // reads leave their slots as they were.
         this.objectStack[this.readIndex++] = null;
         return 0;
      case 5:
         this.objectStack[this.stackTop++] = this.objectStack[14];
         return 0;
      case 6:
         // Copies the top object into register 16 without popping it, and first nulls the free
         // slot just above the top.
         this.objectStack[this.stackTop] = null;
         this.objectStack[16] = this.objectStack[this.stackTop - 1];
         return 0;
      case 7:
         this.objectStack[this.stackTop++] = this.objectStack[16];
         return 0;
      case 8:
         this.intStack[this.stackTop++] = 2;
         return 0;
      case 9:
         // Java takes the left index before --stackTop runs, so the second value is reduced by the
         // top and the stack pops once. For [7, 3] the result is [1]; a zero divisor throws
         // ArithmeticException.
         this.intStack[this.stackTop - 2] %= this.intStack[--this.stackTop];
         return 0;
      case 10:
         this.objectStack[--this.stackTop] = null;
         return 0;
      case 11:
         // Takes the top object without lowering stackTop, so the slot stays counted but now holds
         // null.
         this.objectResult = this.objectStack[this.stackTop - 1];
         this.objectStack[this.stackTop - 1] = null;
         return 0;
      case 12:
         return 0;
      case 13:
         this.intStack[this.stackTop++] = this.intOperand;
         return 0;
      case 14:
         this.intStack[this.stackTop++] = 35;
         return 0;
      case 15:
         this.intStack[this.stackTop - 2] += this.intStack[--this.stackTop];
         return 0;
      case 16:
         // The left index is fixed at the old stackTop before the increment, and the right side
         // reads the old top, so [5] becomes [5, 5].
         this.intStack[this.stackTop] = this.intStack[this.stackTop++ - 1];
         return 0;
      case 17:
         this.intResult = this.intStack[this.readIndex++];
         return 0;
      case 18:
         // Uses the free slot to hold divisor 128 and reduces the top in place, leaving stackTop
         // unchanged. For example 300 becomes 44, while -5 stays -5 because Java's remainder keeps
         // the sign of the dividend.
         this.intStack[this.stackTop] = 128;
         this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
         return 0;
      case 19:
         // Pops the top int and records 1 if it was non-zero, otherwise 0; opcode 44 stores the
         // inverse mapping.
         this.intResult = this.intStack[--this.stackTop] == 0?0:1;
         return 0;
      case 20:
         // Same in-place pattern with divisor 2: 7 becomes 1 and -7 becomes -1.
         this.intStack[this.stackTop] = 2;
         this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
         return 0;
      case 21:
         // Pushes register 14 twice; the second copy is read back from the slot just written.
         this.objectStack[this.stackTop] = this.objectStack[14];
         this.objectStack[this.stackTop + 1] = this.objectStack[this.stackTop];
         this.stackTop += 2;
         return 0;
      case 22: {
         Object value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.objectStack[16] = value;
         return 0;
      }
      case 23: {
         this.objectStack[this.stackTop++] = null;
         Object array = this.objectStack[this.stackTop - 1];
         this.objectStack[this.stackTop - 1] = null;
         this.intStack[this.stackTop - 1] = ((int[])array).length;
         this.objectStack[--this.stackTop] = null;
         return 0;
      }
      case 24:
         this.intResult = this.intStack[--this.stackTop];
         return 0;
      case 25:
         this.intStack[this.stackTop++] = 1;
         return 0;
      case 26:
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 27:
         // Resets the stack. The opcode argument is reused as the loop counter to null every
         // object slot below the current top, and objectInput is then left as the only entry, in
         // slot 0. Registers survive only if stackTop was 14 or less. The int, long and float
         // entries are not touched.
         for(dispatchIndex = this.stackTop - 1; dispatchIndex >= 0; --dispatchIndex) {
            this.objectStack[dispatchIndex] = null;
         }

         this.stackTop = 1;
         this.objectStack[0] = this.objectInput;
         return 0;
      case 28: {
         // Pushes register 14, also copies it into register 17, and nulls the free slot above the
         // new top; opcode 55 does the same with register 16.
         this.objectStack[this.stackTop] = this.objectStack[14];
         Object value = this.objectStack[this.stackTop];
         this.stackTop++;
         this.objectStack[this.stackTop] = null;
         this.objectStack[17] = value;
         return 0;
      }
      case 29:
         // Long register 15 is filled only by the constructor that takes a long secondary.
         this.longStack[this.stackTop++] = this.longStack[15];
         return 0;
      case 30:
         this.longResult = this.longStack[this.readIndex++];
         return 0;
      case 31:
         this.objectStack[this.stackTop++] = this.objectStack[17];
         return 0;
      case 32:
         this.intStack[this.stackTop] = 2;
         this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] % this.intStack[this.stackTop];
         this.objectStack[--this.stackTop] = null;
         return 0;
      case 33:
         // Adds 25 to the top in place, so 10 becomes 35, without changing stackTop.
         this.intStack[this.stackTop] = 25;
         this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
         return 0;
      case 34:
         this.intStack[this.stackTop++] = 128;
         return 0;
      case 35:
         // Adds 115 to the top and then duplicates the sum, so [10] becomes [125, 125]. Opcodes
         // 43, 45, 49, 59, 60, 66, 71, 79 and 81 follow the same add-then-duplicate pattern with
         // their own constants.
         this.intStack[this.stackTop] = 115;
         this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
         this.intStack[this.stackTop] = this.intStack[this.stackTop++ - 1];
         return 0;
      case 36:
         // Duplicates the top object using the same index-before-increment order as opcode 16.
         this.objectStack[this.stackTop] = this.objectStack[this.stackTop++ - 1];
         return 0;
      case 37: {
         Object value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.objectStack[17] = value;
         return 0;
      }
      case 38:
         this.objectStack[this.stackTop++] = null;
         return 0;
      case 39: {
         Object array = this.objectStack[this.stackTop - 1];
         this.objectStack[this.stackTop - 1] = null;
         this.intStack[this.stackTop - 1] = ((int[])array).length;
         this.objectStack[--this.stackTop] = null;
         return 0;
      }
      case 40:
         this.intStack[this.stackTop++] = 91;
         return 0;
      case 41:
         this.intStack[this.stackTop++] = 34;
         return 0;
      case 42:
         this.intStack[this.stackTop++] = 2;
         this.intStack[this.stackTop++] = 2;
         return 0;
      case 43:
         this.intStack[this.stackTop] = 33;
         this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
         this.intStack[this.stackTop] = this.intStack[this.stackTop++ - 1];
         return 0;
      case 44:
         this.intResult = this.intStack[--this.stackTop] != 0?0:1;
         return 0;
      case 45:
         this.intStack[this.stackTop] = 61;
         this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
         this.intStack[this.stackTop] = this.intStack[this.stackTop++ - 1];
         return 0;
      case 46:
         this.intStack[this.stackTop++] = 90;
         return 0;
      case 47:
         this.intStack[this.stackTop] = 0;
         this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] / this.intStack[this.stackTop];
         return 0;
      case 48:
         // Writes 2 at the top and in the slot above, advances by one, and reduces the lower 2 by
         // the upper. The net effect is pushing 0, with a leftover 2 in the free slot.
         this.intStack[this.stackTop] = 2;
         this.intStack[this.stackTop + 1] = 2;
         this.stackTop++;
         this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
         return 0;
      case 49:
         this.intStack[this.stackTop] = 53;
         this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
         this.intStack[this.stackTop] = this.intStack[this.stackTop++ - 1];
         return 0;
      case 50:
         this.intStack[this.stackTop] = 5;
         this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
         return 0;
      case 51:
         // Duplicates the top and reduces the copy modulo 128, so [300] becomes [300, 44].
         this.intStack[this.stackTop] = this.intStack[this.stackTop - 1];
         this.intStack[this.stackTop + 1] = 128;
         this.stackTop++;
         this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
         return 0;
      case 52:
         this.intStack[this.stackTop++] = 93;
         return 0;
      case 53:
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 54:
         // Integer division truncates toward zero: [7, 2] gives [3] and [-7, 2] gives [-3].
         this.intStack[this.stackTop - 2] /= this.intStack[--this.stackTop];
         return 0;
      case 55: {
         this.objectStack[this.stackTop] = this.objectStack[14];
         Object value = this.objectStack[this.stackTop];
         this.stackTop++;
         this.objectStack[this.stackTop] = null;
         this.objectStack[16] = value;
         return 0;
      }
      case 56:
         this.intStack[this.stackTop - 2] %= this.intStack[--this.stackTop];
         this.objectStack[--this.stackTop] = null;
         return 0;
      case 57:
         this.intStack[this.stackTop++] = 43;
         return 0;
      case 58:
         // Duplicates the top and pushes 128 above it, so [n] becomes [n, n, 128].
         this.intStack[this.stackTop] = this.intStack[this.stackTop++ - 1];
         this.intStack[this.stackTop++] = 128;
         return 0;
      case 59:
         this.intStack[this.stackTop] = 5;
         this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
         this.intStack[this.stackTop] = this.intStack[this.stackTop++ - 1];
         return 0;
      case 60:
         this.intStack[this.stackTop] = 83;
         this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
         this.intStack[this.stackTop] = this.intStack[this.stackTop++ - 1];
         return 0;
      case 61: {
         this.objectStack[this.stackTop++] = null;
         Object array = this.objectStack[this.stackTop - 1];
         this.objectStack[this.stackTop - 1] = null;
         this.intStack[this.stackTop - 1] = ((int[])array).length;
         return 0;
      }
      case 62:
         this.intStack[this.stackTop++] = 89;
         return 0;
      case 63:
         // Int register 15 is filled only by the constructor that takes an int secondary.
         this.intStack[this.stackTop++] = this.intStack[15];
         return 0;
      case 64:
         // Adds 73 in place without duplicating, unlike opcode 66, which adds the same constant
         // and then duplicates.
         this.intStack[this.stackTop] = 73;
         this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
         return 0;
      case 65:
         this.intStack[this.stackTop] = 85;
         this.intStack[this.stackTop + 1] = 0;
         this.stackTop++;
         this.intStack[this.stackTop - 1] /= this.intStack[this.stackTop];
         return 0;
      case 66:
         this.intStack[this.stackTop] = 73;
         this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
         this.intStack[this.stackTop] = this.intStack[this.stackTop++ - 1];
         return 0;
      case 67: {
         // Replaces the top array with its length in the same slot, nulling the object entry and
         // leaving stackTop unchanged. A top that is not an int[] throws ClassCastException, and
         // null throws NullPointerException.
         Object array = this.objectStack[this.stackTop - 1];
         this.objectStack[this.stackTop - 1] = null;
         this.intStack[this.stackTop - 1] = ((int[])array).length;
         return 0;
      }
      case 68:
         this.intStack[this.stackTop++] = 19;
         return 0;
      case 69:
         this.intStack[this.stackTop++] = 14;
         return 0;
      case 70:
         this.intStack[this.stackTop - 2] /= this.intStack[--this.stackTop];
         this.objectStack[--this.stackTop] = null;
         return 0;
      case 71:
         this.intStack[this.stackTop] = 77;
         this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
         this.intStack[this.stackTop] = this.intStack[this.stackTop++ - 1];
         return 0;
      case 72:
         this.intStack[this.stackTop++] = 34;
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 73:
         this.intStack[this.stackTop++] = 58;
         return 0;
      case 74:
         this.intStack[this.stackTop++] = 1;
         return 0;
      case 75:
         this.intStack[this.stackTop++] = 55;
         return 0;
      case 76:
         this.intStack[this.stackTop++] = 8;
         return 0;
      case 77:
         this.intStack[this.stackTop++] = 125;
         return 0;
      case 78:
         // [a, b] becomes [a + b, a + b, 128]; for example [100, 50] becomes [150, 150, 128].
         this.intStack[this.stackTop - 2] += this.intStack[--this.stackTop];
         this.intStack[this.stackTop] = this.intStack[this.stackTop++ - 1];
         this.intStack[this.stackTop++] = 128;
         return 0;
      case 79:
         this.intStack[this.stackTop] = 41;
         this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
         this.intStack[this.stackTop] = this.intStack[this.stackTop++ - 1];
         return 0;
      case 80:
         this.intStack[this.stackTop] = 94;
         this.intStack[this.stackTop + 1] = 0;
         this.stackTop++;
         this.intStack[this.stackTop - 1] /= this.intStack[this.stackTop];
         return 0;
      case 81:
         this.intStack[this.stackTop] = 91;
         this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] + this.intStack[this.stackTop];
         this.intStack[this.stackTop] = this.intStack[this.stackTop++ - 1];
         return 0;
      case 82:
         this.intStack[this.stackTop++] = 87;
         return 0;
      case 83:
         this.intStack[this.stackTop++] = 17;
         return 0;
      case 84:
         // Pops the top object and sets intResult to 1 when it was null and 0 otherwise; opcode
         // 149 gives the opposite mapping.
         this.intResult = this.objectStack[--this.stackTop] != null?0:1;
         this.objectStack[this.stackTop] = null;
         return 0;
      case 85:
         // Fills two consecutive slots through different arrays: int 28 in the first and float 0.0
         // in the next.
         this.intStack[this.stackTop++] = 28;
         this.floatStack[this.stackTop++] = 0.0F;
         return 0;
      case 86:
         this.floatStack[this.stackTop++] = 0.0F;
         return 0;
      case 87:
         this.floatResult = this.floatStack[this.readIndex++];
         return 0;
      case 88:
         this.floatStack[this.stackTop++] = this.floatOperand;
         return 0;
      case 89: {
         // Compares the top float with 0.0, giving 1, 0 or -1, and stores that as an int in the
         // same slot. It then subtracts this result from the int below and pops. NaN yields -1
         // because both tests fail. Example: int 10 under float 2.5 becomes 10 - 1 = 9.
         this.floatStack[this.stackTop] = 0.0F;
         float left = this.floatStack[this.stackTop - 1];
         float right = this.floatStack[this.stackTop];
         this.intStack[this.stackTop - 1] = left > right?1:(left == right?0:-1);
         this.intStack[this.stackTop - 2] -= this.intStack[--this.stackTop];
         return 0;
      }
      case 90:
         this.intStack[this.stackTop++] = 16;
         return 0;
      case 91:
         // [a, b, s] becomes a - (b >> s); for [100, 64, 2], 64 >> 2 is 16 and the result is 84.
         // Java uses only the low five bits of the shift count, so s = 33 shifts by 1.
         this.intStack[this.stackTop - 2] >>= this.intStack[--this.stackTop];
         this.intStack[this.stackTop - 2] -= this.intStack[--this.stackTop];
         return 0;
      case 92:
         // Keeps the low 16 bits as an unsigned value: -1 becomes 65535 and 70000 becomes 4464.
         this.intStack[this.stackTop - 1] = (char)this.intStack[this.stackTop - 1];
         return 0;
      case 93:
         // Copies the top object into register 17 without popping it; opcodes 102 and 114 do the
         // same for registers 20 and 22.
         this.objectStack[17] = this.objectStack[this.stackTop - 1];
         return 0;
      case 94: {
         // Moves the top object into register 15 and puts register 14 in its place, leaving
         // stackTop unchanged. Opcodes 103, 115, 116, 122 and 123 do the same with registers 18,
         // 20, 21, 22 and 23.
         Object value = this.objectStack[this.stackTop - 1];
         this.objectStack[this.stackTop - 1] = null;
         this.objectStack[15] = value;
         this.objectStack[this.stackTop - 1] = this.objectStack[14];
         return 0;
      }
      case 95:
         // Occupies three slots: two null object entries and then int 127.
         this.objectStack[this.stackTop++] = null;
         this.objectStack[this.stackTop++] = null;
         this.intStack[this.stackTop++] = 127;
         return 0;
      case 96:
         this.intStack[this.stackTop - 2] -= this.intStack[--this.stackTop];
         return 0;
      case 97: {
         // Pops the top object into register 19. Opcodes 22, 37, 107, 120 and 124 do the same for
         // registers 16, 17, 21, 24 and 25, each time nulling the vacated slot.
         Object value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.objectStack[19] = value;
         return 0;
      }
      case 98:
         this.objectStack[this.stackTop++] = this.objectStack[19];
         return 0;
      case 99:
         this.longStack[this.stackTop++] = this.longOperand;
         return 0;
      case 100:
         // Copies the top long into long register 16 and writes register 14 into the object entry
         // of that same slot, so the slot then holds both values in different arrays.
         this.longStack[16] = this.longStack[this.stackTop - 1];
         this.objectStack[this.stackTop - 1] = this.objectStack[14];
         return 0;
      case 101:
         this.longStack[this.stackTop++] = 0L;
         return 0;
      case 102:
         this.objectStack[20] = this.objectStack[this.stackTop - 1];
         return 0;
      case 103: {
         Object value = this.objectStack[this.stackTop - 1];
         this.objectStack[this.stackTop - 1] = null;
         this.objectStack[18] = value;
         this.objectStack[this.stackTop - 1] = this.objectStack[14];
         return 0;
      }
      case 104:
         // Drops the top object, reuses its slot for int 35 and pushes 0, so [obj] becomes [35,
         // 0].
         this.objectStack[this.stackTop - 1] = null;
         this.intStack[this.stackTop - 1] = 35;
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 105:
         this.intStack[this.stackTop++] = 28;
         return 0;
      case 106:
         // Arithmetic shift of the second value by the top, popping once: [-64, 3] gives [-8].
         this.intStack[this.stackTop - 2] >>= this.intStack[--this.stackTop];
         return 0;
      case 107: {
         Object value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.objectStack[21] = value;
         return 0;
      }
      case 108:
         this.objectStack[this.stackTop++] = this.objectStack[21];
         return 0;
      case 109:
         // Pops the top int into int register 19, which opcodes 156 and 163 push back.
         this.intStack[19] = this.intStack[--this.stackTop];
         return 0;
      case 110:
         this.intStack[this.stackTop++] = 63;
         return 0;
      case 111:
         // Arithmetic shift by 16 keeps the sign: -65536 becomes -1 and 0x12345678 becomes 0x1234.
         this.intStack[this.stackTop] = 16;
         this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] >> this.intStack[this.stackTop];
         return 0;
      case 112:
         // [a, b] becomes [a - b, 2409, 0]; b is read before its slot is overwritten.
         this.intStack[this.stackTop - 2] -= this.intStack[this.stackTop - 1];
         this.intStack[this.stackTop - 1] = 2409;
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 113:
         // Adds and then narrows the sum to char: [65530, 10] gives 65540, which becomes 4.
         this.intStack[this.stackTop - 2] += this.intStack[--this.stackTop];
         this.intStack[this.stackTop - 1] = (char)this.intStack[this.stackTop - 1];
         return 0;
      case 114:
         this.objectStack[22] = this.objectStack[this.stackTop - 1];
         return 0;
      case 115: {
         Object value = this.objectStack[this.stackTop - 1];
         this.objectStack[this.stackTop - 1] = null;
         this.objectStack[20] = value;
         this.objectStack[this.stackTop - 1] = this.objectStack[14];
         return 0;
      }
      case 116: {
         Object value = this.objectStack[this.stackTop - 1];
         this.objectStack[this.stackTop - 1] = null;
         this.objectStack[21] = value;
         this.objectStack[this.stackTop - 1] = this.objectStack[14];
         return 0;
      }
      case 117:
         this.intStack[this.stackTop++] = 106;
         return 0;
      case 118:
         // [a, b] becomes a - (b >> 24); for [1000, 0x7F000000] the shift gives 127 and the result
         // is 873.
         this.intStack[this.stackTop] = 24;
         this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] >> this.intStack[this.stackTop];
         this.intStack[this.stackTop - 2] -= this.intStack[--this.stackTop];
         return 0;
      case 119:
         this.intStack[this.stackTop] = 22;
         this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] >> this.intStack[this.stackTop];
         return 0;
      case 120: {
         Object value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.objectStack[24] = value;
         return 0;
      }
      case 121:
         this.objectStack[this.stackTop++] = this.objectStack[24];
         return 0;
      case 122: {
         Object value = this.objectStack[this.stackTop - 1];
         this.objectStack[this.stackTop - 1] = null;
         this.objectStack[22] = value;
         this.objectStack[this.stackTop - 1] = this.objectStack[14];
         return 0;
      }
      case 123: {
         Object value = this.objectStack[this.stackTop - 1];
         this.objectStack[this.stackTop - 1] = null;
         this.objectStack[23] = value;
         this.objectStack[this.stackTop - 1] = this.objectStack[14];
         return 0;
      }
      case 124: {
         Object value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.objectStack[25] = value;
         return 0;
      }
      case 125:
         this.intStack[this.stackTop++] = 5;
         return 0;
      case 126:
         // Copies the top object into register 26, nulls the slot above, and pushes int 0 into
         // that slot.
         this.objectStack[this.stackTop] = null;
         this.objectStack[26] = this.objectStack[this.stackTop - 1];
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 127:
         this.intStack[this.stackTop++] = 13;
         return 0;
      case 128:
         this.intStack[this.stackTop++] = 133;
         return 0;
      case 129:
         this.intStack[this.stackTop++] = 48;
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 130:
         // [a, b] becomes [a - b, 11384] without changing stackTop.
         this.intStack[this.stackTop - 2] -= this.intStack[this.stackTop - 1];
         this.intStack[this.stackTop - 1] = 11384;
         return 0;
      case 131:
         // Narrows the top to a signed byte before adding: [10, 200] gives (byte) 200 = -56 and
         // then -46.
         this.intStack[this.stackTop - 1] = (byte)this.intStack[this.stackTop - 1];
         this.intStack[this.stackTop - 2] += this.intStack[--this.stackTop];
         return 0;
      case 132:
         this.objectStack[this.stackTop++] = this.objectStack[22];
         return 0;
      case 133: {
         // Array store. It pops [array, index, value] and sets array[index] = value, then reuses
         // the two lowest slots for register 26 and int 1, so the stack ends one slot shorter. It
         // throws ClassCastException unless the target is an Object[],
         // ArrayIndexOutOfBoundsException for a bad index, and ArrayStoreException when the
         // value's type does not fit the array.
         this.stackTop -= 3;
         Object target = this.objectStack[this.stackTop];
         this.objectStack[this.stackTop] = null;
         Object[] array = (Object[])target;
         int index = this.intStack[this.stackTop + 1];
         Object value = this.objectStack[this.stackTop + 2];
         this.objectStack[this.stackTop + 2] = null;
         array[index] = value;
         this.objectStack[this.stackTop] = this.objectStack[26];
         this.stackTop += 2;
         this.intStack[this.stackTop - 1] = 1;
         return 0;
      }
      case 134:
         this.intStack[this.stackTop - 2] -= this.intStack[this.stackTop - 1];
         this.intStack[this.stackTop - 1] = 147;
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 135:
         this.intStack[this.stackTop - 2] -= this.intStack[--this.stackTop];
         this.intStack[this.stackTop - 1] = (char)this.intStack[this.stackTop - 1];
         return 0;
      case 136:
         this.objectStack[this.stackTop++] = this.objectStack[18];
         return 0;
      case 137: {
         // Same store as opcode 133 but pushes nothing back, so the stack shrinks by three.
         this.stackTop -= 3;
         Object target = this.objectStack[this.stackTop];
         this.objectStack[this.stackTop] = null;
         Object[] array = (Object[])target;
         int index = this.intStack[this.stackTop + 1];
         Object value = this.objectStack[this.stackTop + 2];
         this.objectStack[this.stackTop + 2] = null;
         array[index] = value;
         return 0;
      }
      case 138:
         // Pushes register 26 with int 2 above it, the [array, index] layout that opcodes 133 and
         // 137 read. Opcode 144 does the same with index 4, and opcode 141 uses index 3 and adds a
         // 24.
         this.objectStack[this.stackTop++] = this.objectStack[26];
         this.intStack[this.stackTop++] = 2;
         return 0;
      case 139:
         this.intStack[this.stackTop++] = 127;
         return 0;
      case 140:
         this.longStack[this.stackTop++] = this.longStack[16];
         return 0;
      case 141:
         this.objectStack[this.stackTop++] = this.objectStack[26];
         this.intStack[this.stackTop++] = 3;
         this.intStack[this.stackTop++] = 24;
         return 0;
      case 142: {
         // Compares the top long with 0L into -1, 0 or 1 in that slot's int entry without popping,
         // so -7L gives -1.
         this.longStack[this.stackTop] = 0L;
         long left = this.longStack[this.stackTop - 1];
         long right = this.longStack[this.stackTop];
         this.intStack[this.stackTop - 1] = left < right?-1:(left == right?0:1);
         return 0;
      }
      case 143:
         // [a, b] becomes [a + b, 164] without changing stackTop.
         this.intStack[this.stackTop - 2] += this.intStack[this.stackTop - 1];
         this.intStack[this.stackTop - 1] = 164;
         return 0;
      case 144:
         this.objectStack[this.stackTop++] = this.objectStack[26];
         this.intStack[this.stackTop++] = 4;
         return 0;
      case 145:
         this.objectStack[this.stackTop++] = null;
         this.objectStack[this.stackTop++] = null;
         return 0;
      case 146:
         // [a, b] becomes a + (b >> 22); for [5, 0x400000] the shift gives 1 and the result is 6.
         this.intStack[this.stackTop] = 22;
         this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] >> this.intStack[this.stackTop];
         this.intStack[this.stackTop - 2] += this.intStack[--this.stackTop];
         return 0;
      case 147:
         this.objectStack[this.stackTop++] = this.objectStack[26];
         return 0;
      case 148: {
         // Pops the top object into register 26 and the one below into register 24, then leaves
         // register 23 in the lower slot. So [x, y] becomes [register 23], with x in register 24
         // and y in register 26.
         Object first = this.objectStack[this.stackTop - 1];
         this.objectStack[this.stackTop - 1] = null;
         this.objectStack[26] = first;
         Object second = this.objectStack[this.stackTop - 2];
         this.objectStack[this.stackTop - 2] = null;
         this.objectStack[24] = second;
         this.objectStack[this.stackTop - 2] = this.objectStack[23];
         this.stackTop--;
         return 0;
      }
      case 149:
         // Pops the top object and sets intResult to 1 when it was non-null, otherwise 0.
         this.intResult = this.objectStack[--this.stackTop] == null?0:1;
         this.objectStack[this.stackTop] = null;
         return 0;
      case 150:
         this.intStack[this.stackTop++] = 127;
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 151: {
         // Same comparison with 0.0 as opcode 89, but the -1, 0 or 1 result stays in place and
         // nothing is popped.
         this.floatStack[this.stackTop] = 0.0F;
         float left = this.floatStack[this.stackTop - 1];
         float right = this.floatStack[this.stackTop];
         this.intStack[this.stackTop - 1] = left > right?1:(left == right?0:-1);
         return 0;
      }
      case 152:
         this.objectStack[this.stackTop++] = this.objectStack[23];
         return 0;
      case 153:
         this.objectStack[this.stackTop++] = this.objectStack[15];
         this.objectStack[this.stackTop++] = this.objectStack[18];
         return 0;
      case 154: {
         // Swaps the top two object entries; the int, long and float entries of those slots stay
         // where they are.
         Object upper = this.objectStack[this.stackTop - 1];
         this.objectStack[this.stackTop - 1] = this.objectStack[this.stackTop - 2];
         this.objectStack[this.stackTop - 2] = upper;
         return 0;
      }
      case 155: {
         // Int array load: [array, index] becomes [array[index]] in the array's slot, with the
         // object entry nulled. An index outside the array throws ArrayIndexOutOfBoundsException.
         this.stackTop--;
         Object array = this.objectStack[this.stackTop - 1];
         this.objectStack[this.stackTop - 1] = null;
         this.intStack[this.stackTop - 1] = ((int[])array)[this.intStack[this.stackTop]];
         return 0;
      }
      case 156:
         this.intStack[this.stackTop++] = this.intStack[19];
         return 0;
      case 157:
         this.objectStack[this.stackTop++] = this.objectStack[20];
         return 0;
      case 158:
         this.intStack[this.stackTop++] = 24;
         return 0;
      case 159:
         // [a, b] becomes a - (b >> 16); for [100, 0x30000] the shift gives 3 and the result is
         // 97.
         this.intStack[this.stackTop] = 16;
         this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 1] >> this.intStack[this.stackTop];
         this.intStack[this.stackTop - 2] -= this.intStack[--this.stackTop];
         return 0;
      case 160:
         this.intStack[this.stackTop++] = 188;
         return 0;
      case 161:
         // [a, b, s] becomes a + (b >> s), the additive counterpart of opcode 91.
         this.intStack[this.stackTop - 2] >>= this.intStack[--this.stackTop];
         this.intStack[this.stackTop - 2] += this.intStack[--this.stackTop];
         return 0;
      case 162:
         this.intStack[this.stackTop++] = 2113;
         return 0;
      case 163:
         // Pushes int register 19 and object register 20 into consecutive slots, each through its
         // own array.
         this.intStack[this.stackTop++] = this.intStack[19];
         this.objectStack[this.stackTop++] = this.objectStack[20];
         return 0;
      case 164:
         // Same as opcode 126 without the push: copies the top object into register 26 and nulls
         // the slot above.
         this.objectStack[this.stackTop] = null;
         this.objectStack[26] = this.objectStack[this.stackTop - 1];
         return 0;
      case 165:
         this.objectStack[this.stackTop++] = this.objectStack[22];
         this.objectStack[this.stackTop++] = this.objectStack[23];
         return 0;
      case 166:
         this.objectStack[this.stackTop++] = this.objectStack[26];
         this.objectStack[this.stackTop++] = this.objectStack[15];
         return 0;
      case 167:
         this.objectStack[this.stackTop++] = this.objectStack[25];
         return 0;
      case 168:
         this.objectStack[this.stackTop] = null;
         // Overwrites register 14, the value the constructor stored, with the top object without
         // popping it, after nulling the slot above.
         this.objectStack[14] = this.objectStack[this.stackTop - 1];
         return 0;
      case 169:
         this.intStack[this.stackTop++] = 32;
         return 0;
      case 170:
         this.intStack[this.stackTop++] = 61;
         return 0;
      default:
         // No state changes; the caller gets the unmatched opcode back.
         return dispatchIndex;
      }
   }

   /**
    * Stores primary in object register 14 and starts with an empty stack. The readIndex of -1
    * keeps result reads invalid until opcode 3 runs.
    */
   public TrustErrorHostDownError(Object primary) {
      this.objectStack[14] = primary;
      this.stackTop = 0;
      this.readIndex = -1;
   }

   /**
    * Also puts secondary in int register 15, which opcode 63 pushes.
    */
   public TrustErrorHostDownError(Object primary, int secondary) {
      this.objectStack[14] = primary;
      this.intStack[15] = secondary;
      this.stackTop = 0;
      this.readIndex = -1;
   }

   /**
    * Also puts secondary in long register 15, which opcode 29 pushes.
    */
   public TrustErrorHostDownError(Object primary, long secondary) {
      this.objectStack[14] = primary;
      this.longStack[15] = secondary;
      this.stackTop = 0;
      this.readIndex = -1;
   }

   /**
    * Also puts secondary in object register 15, which opcodes 2, 153 and 166 push and opcode 94
    * replaces.
    */
   public TrustErrorHostDownError(Object primary, Object secondary) {
      this.objectStack[14] = primary;
      this.objectStack[15] = secondary;
      this.stackTop = 0;
      this.readIndex = -1;
   }
}
