/*
 * Runs a small typed stack machine, one opcode per call to execute, over five parallel arrays
 * (int, long, float, double, Object) that share one index space and one stack pointer. A value at
 * a given index lives in the array that matches its type, so a mixed-type stack is read back lane
 * by lane. A constructor seeds fixed local slots first; execute is then called repeatedly, with
 * inputs passed in through the public value fields and outcomes left in the public result fields.
 * Opcode 2 must run before opcodes 3, 13 or 169, because framePointer starts at -1 and only opcode
 * 2 sets it.
 */
package io.weldaria.softpos.trustsdk;

public class TrustErrorConnectivityDownError {
   /**
    * Scalar outcome of tests, pops and peeks: opcodes 15, 23, 66, 179, 192 and 194 store a 0/1
    * flag here, while 7, 13 and 24 store an int taken from the stack.
    */
   public int result;
   /**
    * Set by the caller. Opcode 4 pushes it as an int, and opcode 2 uses it as the number of
    * entries to drop before it places framePointer.
    */
   public int counter;
   /**
    * Each lane has 20 cells indexed by the one stackTop, so a push takes the next index in the
    * lane of the pushed type and leaves the other lanes at that index as they were. The operand
    * stack grows from index 0 and the locals start at index 10. An entry pushed at index 10 or
    * above therefore shares a cell with the local of that lane.
    */
   private final int[] intStack = new int[20];
   private final long[] longStack = new long[20];
   private final float[] floatStack = new float[20];
   private final double[] doubleStack = new double[20];
   /**
    * Object cells are set to null whenever an opcode pops or consumes them, so a popped reference
    * is not held on by the array after the pop.
    */
   private final Object[] objectStack = new Object[20];
   /**
    * Opcode 169 writes longResult from the cell at framePointer; opcode 148 pushes longValue onto
    * the long lane.
    */
   public long longResult;
   public long longValue;
   /**
    * Opcode 164 pushes floatValue onto the float lane.
    */
   public float floatResult;
   public float floatValue;
   /**
    * Opcode 78 pushes doubleValue onto the double lane.
    */
   public double doubleResult;
   public double doubleValue;
   /**
    * Opcodes 3 and 16 write objectResult; opcodes 27 and 28 read objectValue.
    */
   public Object objectResult;
   public Object objectValue;
   /**
    * Index of the next free cell; the current top is at stackTop - 1. Every constructor starts it
    * at 0.
    */
   private int stackTop;
   /**
    * Read cursor for a block of entries that opcode 2 drops from the stack. Opcodes 3, 13 and 169
    * read at this cursor and then move it up by one, so the dropped entries come back lowest
    * first.
    */
   private int framePointer;

   // Runs one opcode of the stack machine; slots from 10 up hold the locals.
   // Returns 0 when the opcode was handled, otherwise the opcode itself.
   // In "this.intStack[this.stackTop++] = this.intStack[this.stackTop - 2]" the index is taken first,
   // so the right side reads the old top of the stack (a duplicate).
   public int execute(int op) {
      // Any op with no case, including 0 and negative values, falls to default and comes back
      // unchanged. For op 0 that return value matches the "handled" value.
      switch (op) {
         case 1:
            this.objectStack[this.stackTop++] = this.objectStack[10];
            return 0;
         case 2:
            // Drops counter entries and points framePointer at the lowest one. Example: stackTop 5
            // and counter 2 give stackTop 3 and framePointer 3, so two later reads take index 3
            // and then index 4.
            this.stackTop -= this.counter;
            this.framePointer = this.stackTop;
            return 0;
         case 3:
            // Clearing the cell after the read leaves the returned reference only in objectResult.
            this.objectResult = this.objectStack[this.framePointer];
            this.objectStack[this.framePointer++] = null;
            return 0;
         case 4:
            this.intStack[this.stackTop++] = this.counter;
            return 0;
         case 5:
            // Pushes 2 and 2 and takes the remainder, so the net effect is one new int 0 on the
            // stack (2 % 2 = 0).
            this.intStack[this.stackTop++] = 2;
            this.intStack[this.stackTop++] = 2;
            --this.stackTop;
            this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
            return 0;
         case 6:
            // Pops one entry and clears its object cell. The int, long, float and double cells at
            // that index are left as they were.
            this.objectStack[--this.stackTop] = null;
            return 0;
         case 7:
            // Peeks at the top int without popping it, so stackTop is unchanged.
            this.result = this.intStack[this.stackTop - 1];
            return 0;
         case 8:
            // Handled as a no-op, so it still returns 0.
            return 0;
         case 9:
            this.intStack[this.stackTop++] = 51;
            return 0;
         case 10:
            --this.stackTop;
            // Pops the top int and adds it to the one below. Example: [3, 4] becomes [7].
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            return 0;
         case 11:
            // Duplicates the top int, as the method comment explains. Example: [9] becomes [9, 9].
            this.intStack[this.stackTop++] = this.intStack[this.stackTop - 2];
            return 0;
         case 12:
            // Java's % keeps the sign of the dividend, so 300 becomes 44 while -5 stays -5.
            this.intStack[this.stackTop++] = 128;
            --this.stackTop;
            this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
            return 0;
         case 13:
            // Reads the int at framePointer and then advances it, so repeated calls walk up
            // through the block that opcode 2 dropped.
            this.result = this.intStack[this.framePointer++];
            return 0;
         case 14:
            // The remainder by 2 keeps the sign: 7 gives 1 and -3 gives -1, unlike the & 1 in
            // opcode 124, which gives 1 for both.
            this.intStack[this.stackTop++] = 2;
            --this.stackTop;
            this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
            return 0;
         case 15:
            // Pops and sets result to 1 when the value was 0 and to 0 otherwise; opcode 23 gives
            // the opposite flag.
            this.result = this.intStack[--this.stackTop] != 0 ? 0 : 1;
            return 0;
         case 16:
            // Hands out the top reference and clears its cell but does not lower stackTop, so that
            // index still counts as part of the stack.
            this.objectResult = this.objectStack[this.stackTop - 1];
            this.objectStack[this.stackTop - 1] = null;
            return 0;
         case 17:
            // Pushes null onto the object lane.
            this.objectStack[this.stackTop++] = null;
            return 0;
         case 18: {
            // The length replaces the array at the same index, moving from the object lane to the
            // int lane. The depth stays the same, and the top object must be an int[] for the
            // cast.
            Object array = this.objectStack[this.stackTop - 1];
            this.objectStack[this.stackTop - 1] = null;
            this.intStack[this.stackTop - 1] = ((int[]) array).length;
            return 0;
         }
         case 19:
            this.intStack[this.stackTop++] = 115;
            return 0;
         case 20:
            // Adds the top two and duplicates the sum. Example: [3, 4] becomes [7, 7].
            --this.stackTop;
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            this.intStack[this.stackTop++] = this.intStack[this.stackTop - 2];
            return 0;
         case 21:
            this.intStack[this.stackTop++] = 128;
            return 0;
         case 22:
            --this.stackTop;
            this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
            return 0;
         case 23:
            // Pops and sets result to 1 for any nonzero value, 0 for zero.
            this.result = this.intStack[--this.stackTop] != 0 ? 1 : 0;
            return 0;
         case 24:
            this.result = this.intStack[--this.stackTop];
            return 0;
         case 25:
            this.intStack[this.stackTop++] = 1;
            return 0;
         case 26:
            this.intStack[this.stackTop++] = 0;
            return 0;
         case 27:
            // Clears every object cell from the old top down to index 0. The int, long, float and
            // double lanes keep their values. The stack is then reset to the single entry
            // objectValue at index 0.
            for (int i = this.stackTop - 1; i >= 0; --i) {
               this.objectStack[i] = null;
            }

            this.stackTop = 1;
            this.objectStack[0] = this.objectValue;
            return 0;
         case 28:
            // Pushes objectValue onto the object lane.
            this.objectStack[this.stackTop++] = this.objectValue;
            return 0;
         case 29:
            // Pushes 2 twice as two separate int entries.
            this.intStack[this.stackTop++] = 2;
            this.intStack[this.stackTop++] = 2;
            return 0;
         case 30:
            // Computes the remainder of the top two and then drops that result as well. Example:
            // [7, 3] leaves 1 in intStack[0], but stackTop is now 0 and the object cell at index 0
            // is cleared.
            --this.stackTop;
            this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
            this.objectStack[--this.stackTop] = null;
            return 0;
         case 31:
            // Adds 65 to the top int in place, with no net change in depth.
            this.intStack[this.stackTop++] = 65;
            --this.stackTop;
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            return 0;
         case 32:
            this.intStack[this.stackTop++] = 2;
            return 0;
         case 33:
            this.intStack[this.stackTop++] = 35;
            --this.stackTop;
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            return 0;
         case 34:
            this.intStack[this.stackTop++] = 44;
            return 0;
         case 35:
            this.intStack[this.stackTop++] = 91;
            return 0;
         case 36:
            this.intStack[this.stackTop++] = 83;
            --this.stackTop;
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            // Adds 83, then duplicates the sum: [10] becomes [93, 93].
            this.intStack[this.stackTop++] = this.intStack[this.stackTop - 2];
            return 0;
         case 37:
            this.intStack[this.stackTop++] = 33;
            return 0;
         case 38:
            // Duplicates the top and reduces the copy modulo 128, so the original stays below it.
            // Example: [200] becomes [200, 72].
            this.intStack[this.stackTop++] = this.intStack[this.stackTop - 2];
            this.intStack[this.stackTop++] = 128;
            --this.stackTop;
            this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
            return 0;
         case 39:
            this.intStack[this.stackTop++] = 109;
            return 0;
         case 40:
            this.intStack[this.stackTop++] = 16;
            return 0;
         case 41:
            this.intStack[this.stackTop++] = 31;
            return 0;
         case 42:
            this.intStack[this.stackTop++] = 35;
            return 0;
         case 43:
            this.intStack[this.stackTop++] = 21;
            return 0;
         case 44:
            this.intStack[this.stackTop++] = 68;
            return 0;
         case 45:
            this.intStack[this.stackTop++] = 20;
            return 0;
         case 46:
            // Takes the remainder by 2 and then drops the result together with its object cell, so
            // the net change is one fewer entry.
            this.intStack[this.stackTop++] = 2;
            --this.stackTop;
            this.intStack[this.stackTop - 1] %= this.intStack[this.stackTop];
            this.objectStack[--this.stackTop] = null;
            return 0;
         case 47:
            this.intStack[this.stackTop++] = 3;
            return 0;
         case 48:
            this.intStack[this.stackTop++] = 83;
            --this.stackTop;
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            return 0;
         case 49:
            this.intStack[this.stackTop++] = 67;
            return 0;
         case 50:
            this.intStack[this.stackTop++] = 62;
            return 0;
         case 51:
            // Adds 9 to the top and duplicates the sum: [1] becomes [10, 10].
            this.intStack[this.stackTop++] = 9;
            --this.stackTop;
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            this.intStack[this.stackTop++] = this.intStack[this.stackTop - 2];
            return 0;
         case 52:
            this.intStack[this.stackTop++] = 21;
            this.intStack[this.stackTop++] = 0;
            --this.stackTop;
            this.intStack[this.stackTop - 1] /= this.intStack[this.stackTop];
            return 0;
         case 53:
            this.intStack[this.stackTop++] = 5;
            --this.stackTop;
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            this.intStack[this.stackTop++] = this.intStack[this.stackTop - 2];
            return 0;
         case 54:
            this.intStack[this.stackTop++] = 61;
            return 0;
         case 55:
            this.intStack[this.stackTop++] = 84;
            return 0;
         case 56: {
            // Copies the top object into local 11 without consuming it: the duplicate pushed here
            // is popped straight back into the local, so [A] stays [A] and local 11 becomes A.
            this.objectStack[this.stackTop++] = this.objectStack[this.stackTop - 2];
            Object value = this.objectStack[--this.stackTop];
            this.objectStack[this.stackTop] = null;
            this.objectStack[11] = value;
            return 0;
         }
         case 57: {
            // Same copy-without-pop as opcode 56, but into local 12.
            this.objectStack[this.stackTop++] = this.objectStack[this.stackTop - 2];
            Object value = this.objectStack[--this.stackTop];
            this.objectStack[this.stackTop] = null;
            this.objectStack[12] = value;
            return 0;
         }
         case 58:
            // Narrows the top int to the signed byte range in place: 200 becomes -56 and 100 stays
            // 100.
            this.intStack[this.stackTop - 1] = (byte) this.intStack[this.stackTop - 1];
            return 0;
         case 59:
            this.intStack[this.stackTop++] = 4;
            return 0;
         case 60:
            // Works on three entries [a, b, s] and leaves a + (b >> s). Example: [1, 256, 4] gives
            // 1 + 16 = 17.
            --this.stackTop;
            this.intStack[this.stackTop - 1] >>= this.intStack[this.stackTop];
            --this.stackTop;
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            return 0;
         case 61:
            // Pushes two entries at once: local 12 into the object lane at one index and 87 into
            // the int lane at the next.
            this.objectStack[this.stackTop++] = this.objectStack[12];
            this.intStack[this.stackTop++] = 87;
            return 0;
         case 62:
            // Subtracts, then narrows to a byte: [0, 200] gives -200, which becomes 56.
            --this.stackTop;
            this.intStack[this.stackTop - 1] -= this.intStack[this.stackTop];
            this.intStack[this.stackTop - 1] = (byte) this.intStack[this.stackTop - 1];
            return 0;
         case 63:
            this.intStack[this.stackTop++] = 9;
            return 0;
         case 64:
            // Pushes two int zeros as separate entries.
            this.intStack[this.stackTop++] = 0;
            this.intStack[this.stackTop++] = 0;
            return 0;
         case 65:
            // Duplicates the top object reference (same object, not a copy).
            this.objectStack[this.stackTop++] = this.objectStack[this.stackTop - 2];
            return 0;
         case 66:
            // Pops an object and sets result to 1 when it is non-null; opcode 179 gives the
            // opposite flag.
            this.result = this.objectStack[--this.stackTop] != null ? 1 : 0;
            this.objectStack[this.stackTop] = null;
            return 0;
         case 67: {
            // Moves the top object into local 13, then pushes local 12 and the int 20 in the next
            // two cells.
            Object value = this.objectStack[--this.stackTop];
            this.objectStack[this.stackTop] = null;
            this.objectStack[13] = value;
            this.objectStack[this.stackTop++] = this.objectStack[12];
            this.intStack[this.stackTop++] = 20;
            return 0;
         }
         case 68:
            // Adds the top two and then pushes 6, so [3, 4] becomes [7, 6].
            --this.stackTop;
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            this.intStack[this.stackTop++] = 6;
            return 0;
         case 69:
            this.intStack[this.stackTop++] = 5;
            return 0;
         case 70:
            // On [a, b, s] leaves a - (b >> s). Example: [100, 64, 2] gives 100 - 16 = 84.
            --this.stackTop;
            this.intStack[this.stackTop - 1] >>= this.intStack[this.stackTop];
            --this.stackTop;
            this.intStack[this.stackTop - 1] -= this.intStack[this.stackTop];
            return 0;
         case 71:
            this.objectStack[this.stackTop++] = this.objectStack[13];
            return 0;
         case 72: {
            // Same as opcode 67 but pushes 11 after local 12.
            Object value = this.objectStack[--this.stackTop];
            this.objectStack[this.stackTop] = null;
            this.objectStack[13] = value;
            this.objectStack[this.stackTop++] = this.objectStack[12];
            this.intStack[this.stackTop++] = 11;
            return 0;
         }
         case 73:
            --this.stackTop;
            // Arithmetic shift right keeps the sign: -16 >> 2 is -4. Opcode 142 is the unsigned
            // form.
            this.intStack[this.stackTop - 1] >>= this.intStack[this.stackTop];
            return 0;
         case 74:
            --this.stackTop;
            // Pops the top object into local 13 and clears the popped cell.
            this.objectStack[13] = this.objectStack[this.stackTop];
            this.objectStack[this.stackTop] = null;
            return 0;
         case 75:
            this.objectStack[this.stackTop++] = this.objectStack[12];
            return 0;
         case 76:
            this.intStack[this.stackTop++] = 90;
            return 0;
         case 77:
            // Pushes 8 and 0 as two int entries.
            this.intStack[this.stackTop++] = 8;
            this.intStack[this.stackTop++] = 0;
            return 0;
         case 78:
            // Pushes doubleValue onto the double lane; together with 79 and 80 it compares the
            // input against 0.0.
            this.doubleStack[this.stackTop++] = this.doubleValue;
            return 0;
         case 79:
            this.doubleStack[this.stackTop++] = 0.0;
            return 0;
         case 80: {
            --this.stackTop;
            double left = this.doubleStack[this.stackTop - 1];
            double right = this.doubleStack[this.stackTop];
            // Gives 1 when greater, 0 when equal and -1 otherwise, so a NaN on either side yields
            // -1. The result lands in the int lane at the lower index, replacing the left operand.
            this.intStack[this.stackTop - 1] = left > right ? 1 : (left == right ? 0 : -1);
            return 0;
         }
         case 81:
            --this.stackTop;
            // Pops the top int and subtracts it from the one below: [10, 3] becomes [7].
            this.intStack[this.stackTop - 1] -= this.intStack[this.stackTop];
            return 0;
         case 82: {
            // Like opcode 72 without the trailing int: the top object goes to local 13 and local
            // 12 is pushed in its place.
            Object value = this.objectStack[--this.stackTop];
            this.objectStack[this.stackTop] = null;
            this.objectStack[13] = value;
            this.objectStack[this.stackTop++] = this.objectStack[12];
            return 0;
         }
         case 83:
            this.intStack[this.stackTop++] = 7;
            return 0;
         case 84:
            this.intStack[this.stackTop++] = 48;
            return 0;
         case 85:
            this.intStack[this.stackTop++] = 6;
            return 0;
         case 86:
            this.intStack[this.stackTop++] = 32;
            return 0;
         case 87:
            this.intStack[this.stackTop++] = 16;
            --this.stackTop;
            // On [a, b] leaves a + (b >> 16). Example: [1, 131072] gives 1 + 2 = 3.
            this.intStack[this.stackTop - 1] >>= this.intStack[this.stackTop];
            --this.stackTop;
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            return 0;
         case 88:
            this.intStack[this.stackTop++] = 10;
            return 0;
         case 89:
            // Pushes local 11 from the object lane; the two-argument constructor sets that cell.
            this.objectStack[this.stackTop++] = this.objectStack[11];
            return 0;
         case 90:
            this.intStack[this.stackTop++] = 39;
            --this.stackTop;
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            return 0;
         case 91:
            this.intStack[this.stackTop++] = 36;
            // Pushes 36 and 1 as two int entries.
            this.intStack[this.stackTop++] = 1;
            return 0;
         case 92:
            // Subtracts 78 from the top int in place.
            this.intStack[this.stackTop++] = 78;
            --this.stackTop;
            this.intStack[this.stackTop - 1] -= this.intStack[this.stackTop];
            return 0;
         case 93:
            this.intStack[this.stackTop++] = 58;
            --this.stackTop;
            // Multiplies the top by 58 and then shifts the entry below left by that product. Java
            // uses only the low five bits of an int shift distance, so [1, 1] gives 1 << (58 & 31)
            // = 1 << 26.
            this.intStack[this.stackTop - 1] *= this.intStack[this.stackTop];
            --this.stackTop;
            this.intStack[this.stackTop - 1] <<= this.intStack[this.stackTop];
            return 0;
         case 94:
            this.intStack[this.stackTop++] = 81;
            --this.stackTop;
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            return 0;
         case 95:
            this.intStack[this.stackTop++] = 103;
            return 0;
         case 96:
            this.intStack[this.stackTop++] = 75;
            --this.stackTop;
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            return 0;
         case 97:
            this.intStack[this.stackTop++] = 5;
            --this.stackTop;
            // Shifts the top right by 5 unsigned and then drops it along with its object cell, so
            // nothing is left of this entry on the stack.
            this.intStack[this.stackTop - 1] >>>= this.intStack[this.stackTop];
            this.objectStack[--this.stackTop] = null;
            return 0;
         case 98:
            this.intStack[this.stackTop++] = 119;
            return 0;
         case 99:
            this.intStack[this.stackTop++] = 39;
            this.intStack[this.stackTop++] = 0;
            return 0;
         case 100:
            --this.stackTop;
            // Integer division truncates toward zero: [-7, 2] gives -3.
            this.intStack[this.stackTop - 1] /= this.intStack[this.stackTop];
            return 0;
         case 101:
            this.intStack[this.stackTop++] = 41;
            --this.stackTop;
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            // Adds 41 and duplicates the sum: [0] becomes [41, 41].
            this.intStack[this.stackTop++] = this.intStack[this.stackTop - 2];
            return 0;
         case 102: {
            Object array = this.objectStack[this.stackTop - 1];
            this.objectStack[this.stackTop - 1] = null;
            // Like opcode 18, but the length is dropped straight away and the object cell at that
            // index is cleared, so the entry is popped.
            this.intStack[this.stackTop - 1] = ((int[]) array).length;
            this.objectStack[--this.stackTop] = null;
            return 0;
         }
         case 103:
            this.intStack[this.stackTop++] = 13;
            --this.stackTop;
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            // Adds 13 and duplicates the sum: [2] becomes [15, 15].
            this.intStack[this.stackTop++] = this.intStack[this.stackTop - 2];
            return 0;
         case 104:
            this.intStack[this.stackTop++] = 36;
            return 0;
         case 105:
            this.intStack[this.stackTop++] = 95;
            return 0;
         case 106:
            --this.stackTop;
            // Adds the top two, duplicates the sum and pushes 128, leaving the operands that
            // opcode 22 needs for a remainder by 128.
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            this.intStack[this.stackTop++] = this.intStack[this.stackTop - 2];
            this.intStack[this.stackTop++] = 128;
            return 0;
         case 107:
            this.intStack[this.stackTop++] = 44;
            this.intStack[this.stackTop++] = 0;
            --this.stackTop;
            this.intStack[this.stackTop - 1] /= this.intStack[this.stackTop];
            return 0;
         case 108:
            this.intStack[this.stackTop++] = 49;
            return 0;
         case 109:
            this.intStack[this.stackTop++] = 96;
            return 0;
         case 110:
            this.intStack[this.stackTop++] = 82;
            return 0;
         case 111:
            this.intStack[this.stackTop++] = 109;
            --this.stackTop;
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            this.intStack[this.stackTop++] = this.intStack[this.stackTop - 2];
            return 0;
         case 112:
            this.intStack[this.stackTop++] = 8;
            return 0;
         case 113:
            // Pushes a single int 0; opcode 26 does the same.
            this.intStack[this.stackTop++] = 0;
            return 0;
         case 114:
            this.intStack[this.stackTop++] = 77;
            return 0;
         case 115:
            this.intStack[this.stackTop++] = 1;
            --this.stackTop;
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            // Adds 1 and duplicates the sum, so it both increments the top and keeps a copy of the
            // new value.
            this.intStack[this.stackTop++] = this.intStack[this.stackTop - 2];
            return 0;
         case 116:
            this.intStack[this.stackTop++] = 53;
            return 0;
         case 117:
            this.intStack[this.stackTop++] = 37;
            --this.stackTop;
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            this.intStack[this.stackTop++] = this.intStack[this.stackTop - 2];
            return 0;
         case 118:
            // Pushes int local 11, then objects from locals 12 and 13, each in its own lane at
            // successive indices.
            this.intStack[this.stackTop++] = this.intStack[11];
            this.objectStack[this.stackTop++] = this.objectStack[12];
            this.objectStack[this.stackTop++] = this.objectStack[13];
            return 0;
         case 119:
            // Pushes the objects in locals 14 and 15 in that order.
            this.objectStack[this.stackTop++] = this.objectStack[14];
            this.objectStack[this.stackTop++] = this.objectStack[15];
            return 0;
         case 120:
            this.objectStack[this.stackTop++] = this.objectStack[16];
            return 0;
         case 121:
            // Pushes the int in local 17, which the eight- and ten-argument constructors set.
            this.intStack[this.stackTop++] = this.intStack[17];
            return 0;
         case 122:
            this.intStack[this.stackTop++] = 101;
            --this.stackTop;
            // Adds 101 to the top int in place.
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            return 0;
         case 123:
            // Pushes the int in local 18, which only the ten-argument constructor sets.
            this.intStack[this.stackTop++] = this.intStack[18];
            return 0;
         case 124:
            this.intStack[this.stackTop++] = 1;
            --this.stackTop;
            // Keeps only the lowest bit: 7 gives 1, 6 gives 0 and -3 gives 1.
            this.intStack[this.stackTop - 1] &= this.intStack[this.stackTop];
            return 0;
         case 125:
            // Pops the top int into local 11.
            this.intStack[11] = this.intStack[--this.stackTop];
            return 0;
         case 126:
            // Pushes local 18 and the mask 2, so a following opcode 127 gives 2 when that bit is
            // set and 0 otherwise. Example: 74 & 2 = 2.
            this.intStack[this.stackTop++] = this.intStack[18];
            this.intStack[this.stackTop++] = 2;
            return 0;
         case 127:
            --this.stackTop;
            // Bitwise AND of the top two: [74, 8] gives 8 and [74, 16] gives 0.
            this.intStack[this.stackTop - 1] &= this.intStack[this.stackTop];
            return 0;
         case 128:
            // Pops the top object into local 12; opcodes 130, 132 and 134 do the same for locals
            // 14, 15 and 16.
            this.objectStack[12] = this.objectStack[--this.stackTop];
            this.objectStack[this.stackTop] = null;
            return 0;
         case 129:
            this.intStack[this.stackTop++] = this.intStack[18];
            // Pushes local 18 and the mask 8 for the same test with opcode 127.
            this.intStack[this.stackTop++] = 8;
            return 0;
         case 130:
            this.objectStack[14] = this.objectStack[--this.stackTop];
            this.objectStack[this.stackTop] = null;
            return 0;
         case 131:
            this.intStack[this.stackTop++] = this.intStack[18];
            // Pushes local 18 and the mask 16.
            this.intStack[this.stackTop++] = 16;
            return 0;
         case 132:
            this.objectStack[15] = this.objectStack[--this.stackTop];
            this.objectStack[this.stackTop] = null;
            return 0;
         case 133:
            this.intStack[this.stackTop++] = 32;
            --this.stackTop;
            // ANDs the top with 32 in place: 96 gives 32 and 64 gives 0.
            this.intStack[this.stackTop - 1] &= this.intStack[this.stackTop];
            return 0;
         case 134:
            this.objectStack[16] = this.objectStack[--this.stackTop];
            this.objectStack[this.stackTop] = null;
            return 0;
         case 135:
            this.intStack[this.stackTop++] = this.intStack[18];
            // Pushes local 18 and the mask 64: 74 & 64 = 64.
            this.intStack[this.stackTop++] = 64;
            return 0;
         case 136:
            // Pops the top int into local 17.
            this.intStack[17] = this.intStack[--this.stackTop];
            return 0;
         case 137:
            // Opcodes 137, 138 and 139, run in that order, push locals 10 through 17 in the same
            // order as the eight-argument constructor's parameters. Each value goes into the lane
            // of its type.
            this.objectStack[this.stackTop++] = this.objectStack[10];
            this.intStack[this.stackTop++] = this.intStack[11];
            this.objectStack[this.stackTop++] = this.objectStack[12];
            return 0;
         case 138:
            this.objectStack[this.stackTop++] = this.objectStack[13];
            this.objectStack[this.stackTop++] = this.objectStack[14];
            return 0;
         case 139:
            this.objectStack[this.stackTop++] = this.objectStack[15];
            this.objectStack[this.stackTop++] = this.objectStack[16];
            this.intStack[this.stackTop++] = this.intStack[17];
            return 0;
         case 140:
            this.intStack[this.stackTop++] = 65;
            return 0;
         case 141:
            this.intStack[this.stackTop++] = 4;
            // Pushes 4 and 3 as two entries; opcode 185 pushes the same pair but multiplies them
            // into a single 12.
            this.intStack[this.stackTop++] = 3;
            return 0;
         case 142:
            --this.stackTop;
            // Unsigned shift fills with zeros: -16 >>> 28 gives 15, where the arithmetic >> would
            // give -1.
            this.intStack[this.stackTop - 1] >>>= this.intStack[this.stackTop];
            return 0;
         case 143:
            this.intStack[this.stackTop++] = 125;
            return 0;
         case 144:
            this.intStack[this.stackTop++] = 26;
            return 0;
         case 145:
            this.intStack[this.stackTop++] = 79;
            return 0;
         case 146:
            this.intStack[this.stackTop++] = 54;
            return 0;
         case 147:
            this.intStack[this.stackTop++] = 0;
            this.intStack[this.stackTop++] = 25;
            return 0;
         case 148:
            // Pushes longValue onto the long lane; with 149 and 150 it compares that input against
            // 0L.
            this.longStack[this.stackTop++] = this.longValue;
            return 0;
         case 149:
            this.longStack[this.stackTop++] = 0L;
            return 0;
         case 150: {
            --this.stackTop;
            long left = this.longStack[this.stackTop - 1];
            long right = this.longStack[this.stackTop];
            // Gives -1, 0 or 1 for less, equal or greater, stored in the int lane at the index of
            // the left operand.
            this.intStack[this.stackTop - 1] = left < right ? -1 : (left == right ? 0 : 1);
            return 0;
         }
         case 151:
            this.intStack[this.stackTop++] = 111;
            return 0;
         case 152:
            this.intStack[this.stackTop++] = 22;
            return 0;
         case 153:
            this.intStack[this.stackTop++] = 94;
            return 0;
         case 154: {
            // Compares the long at the top against 0L and adds the -1, 0 or 1 to the int just
            // below it. Example: a long of 5 above an int of 10 leaves 11.
            this.longStack[this.stackTop++] = 0L;
            --this.stackTop;
            long left = this.longStack[this.stackTop - 1];
            long right = this.longStack[this.stackTop];
            this.intStack[this.stackTop - 1] = left < right ? -1 : (left == right ? 0 : 1);
            --this.stackTop;
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            return 0;
         }
         case 155:
            this.intStack[this.stackTop++] = 13;
            return 0;
         case 156:
            this.intStack[this.stackTop++] = 0;
            // Pushes 0 and 8 as two int entries.
            this.intStack[this.stackTop++] = 8;
            return 0;
         case 157:
            this.intStack[this.stackTop++] = 16;
            --this.stackTop;
            // On [a, b] leaves a - (b >> 16). Example: [10, 65536] gives 9.
            this.intStack[this.stackTop - 1] >>= this.intStack[this.stackTop];
            --this.stackTop;
            this.intStack[this.stackTop - 1] -= this.intStack[this.stackTop];
            return 0;
         case 158:
            this.intStack[this.stackTop++] = 97;
            return 0;
         case 159:
            this.intStack[this.stackTop++] = 94;
            this.intStack[this.stackTop++] = 0;
            return 0;
         case 160:
            this.intStack[this.stackTop++] = 20;
            --this.stackTop;
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            // Adds 20 and then pushes 6, so [1] becomes [21, 6].
            this.intStack[this.stackTop++] = 6;
            return 0;
         case 161:
            // Pushes -44 and 48 as two int entries.
            this.intStack[this.stackTop++] = -44;
            this.intStack[this.stackTop++] = 48;
            return 0;
         case 162:
            this.intStack[this.stackTop++] = 11;
            return 0;
         case 163:
            this.intStack[this.stackTop++] = 16;
            --this.stackTop;
            // Arithmetic shift right by 16 in place: 65536 becomes 1 and -65536 becomes -1.
            this.intStack[this.stackTop - 1] >>= this.intStack[this.stackTop];
            return 0;
         case 164:
            // Pushes floatValue onto the float lane; together with 166 and 167 it compares the
            // input against 0.0F.
            this.floatStack[this.stackTop++] = this.floatValue;
            return 0;
         case 165:
            this.intStack[this.stackTop++] = 102;
            return 0;
         case 166:
            this.floatStack[this.stackTop++] = 0.0F;
            return 0;
         case 167: {
            --this.stackTop;
            float left = this.floatStack[this.stackTop - 1];
            float right = this.floatStack[this.stackTop];
            // Float version of opcode 154: gives 1, 0 or -1 (NaN gives -1) and adds it to the int
            // below. Example: 2.5F above an int of 4 leaves 5.
            this.intStack[this.stackTop - 1] = left > right ? 1 : (left == right ? 0 : -1);
            --this.stackTop;
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            return 0;
         }
         case 168:
            this.intStack[this.stackTop++] = 0;
            this.intStack[this.stackTop++] = 8;
            // Pushes 0 and 8 into the int lane and then 0L into the long lane at the next index.
            this.longStack[this.stackTop++] = 0L;
            return 0;
         case 169:
            // Reads a long at framePointer and then advances it, the long counterpart of opcode
            // 13.
            this.longResult = this.longStack[this.framePointer++];
            return 0;
         case 170:
            this.intStack[this.stackTop++] = 98;
            return 0;
         case 171:
            this.intStack[this.stackTop++] = 113;
            return 0;
         case 172:
            --this.stackTop;
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            // Adds, then narrows to a byte: [100, 100] gives 200, which becomes -56.
            this.intStack[this.stackTop - 1] = (byte) this.intStack[this.stackTop - 1];
            return 0;
         case 173:
            this.intStack[this.stackTop++] = 12;
            return 0;
         case 174:
            this.intStack[this.stackTop++] = 41;
            return 0;
         case 175:
            this.intStack[this.stackTop++] = 105;
            --this.stackTop;
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            // Adds 105 and duplicates the sum.
            this.intStack[this.stackTop++] = this.intStack[this.stackTop - 2];
            return 0;
         case 176:
            this.intStack[this.stackTop++] = 71;
            return 0;
         case 177:
            this.intStack[this.stackTop++] = 31;
            --this.stackTop;
            // Multiplies the top by 31 in place: [2] becomes [62].
            this.intStack[this.stackTop - 1] *= this.intStack[this.stackTop];
            return 0;
         case 178:
            --this.stackTop;
            // Multiplies the top two and then pushes the object in local 10 into the next cell.
            this.intStack[this.stackTop - 1] *= this.intStack[this.stackTop];
            this.objectStack[this.stackTop++] = this.objectStack[10];
            return 0;
         case 179:
            // Pops an object and sets result to 1 when it is null, 0 otherwise.
            this.result = this.objectStack[--this.stackTop] != null ? 0 : 1;
            this.objectStack[this.stackTop] = null;
            return 0;
         case 180:
            --this.stackTop;
            // Adds the top two and then pushes 31: [3, 4] becomes [7, 31].
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            this.intStack[this.stackTop++] = 31;
            return 0;
         case 181:
            --this.stackTop;
            this.intStack[this.stackTop - 1] *= this.intStack[this.stackTop];
            return 0;
         case 182:
            this.intStack[this.stackTop++] = 31;
            --this.stackTop;
            // Multiplies the top by 31 and then pushes local 10, combining opcodes 177 and 1 in
            // one step.
            this.intStack[this.stackTop - 1] *= this.intStack[this.stackTop];
            this.objectStack[this.stackTop++] = this.objectStack[10];
            return 0;
         case 183:
            this.intStack[this.stackTop++] = 59;
            return 0;
         case 184:
            this.intStack[this.stackTop++] = 119;
            --this.stackTop;
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            // Adds 119 and duplicates the sum.
            this.intStack[this.stackTop++] = this.intStack[this.stackTop - 2];
            return 0;
         case 185:
            this.intStack[this.stackTop++] = 4;
            this.intStack[this.stackTop++] = 3;
            --this.stackTop;
            // Net effect is one new entry of 12 (4 * 3).
            this.intStack[this.stackTop - 1] *= this.intStack[this.stackTop];
            return 0;
         case 186:
            this.intStack[this.stackTop++] = 73;
            --this.stackTop;
            // Adds 73 to the top int in place.
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            return 0;
         case 187:
            this.intStack[this.stackTop++] = 89;
            return 0;
         case 188:
            this.intStack[this.stackTop++] = 42;
            return 0;
         case 189:
            this.intStack[this.stackTop++] = 93;
            return 0;
         case 190:
            this.intStack[this.stackTop++] = 75;
            return 0;
         case 191:
            // Pushes the objects in locals 10 and 11, ready for the comparison in opcode 192.
            this.objectStack[this.stackTop++] = this.objectStack[10];
            this.objectStack[this.stackTop++] = this.objectStack[11];
            return 0;
         case 192: {
            this.stackTop -= 2;
            Object left = this.objectStack[this.stackTop];
            this.objectStack[this.stackTop] = null;
            Object right = this.objectStack[this.stackTop + 1];
            this.objectStack[this.stackTop + 1] = null;
            // Compares by reference identity, not equals(): result is 1 only when both entries are
            // the same object. Both cells are cleared either way.
            this.result = left != right ? 0 : 1;
            return 0;
         }
         case 193:
            --this.stackTop;
            // Pops the top object into local 11, replacing the value set by the constructor.
            this.objectStack[11] = this.objectStack[this.stackTop];
            this.objectStack[this.stackTop] = null;
            return 0;
         case 194:
            this.stackTop -= 2;
            // Pops two ints and sets result to 0 when they are equal and 1 when they differ. This
            // is the inverse of the flag that opcode 192 gives for objects.
            this.result = this.intStack[this.stackTop] == this.intStack[this.stackTop + 1] ? 0 : 1;
            return 0;
         case 195:
            this.intStack[this.stackTop++] = 15;
            --this.stackTop;
            // Adds 15 to the top int in place.
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            return 0;
         case 196:
            // Duplicates the top and pushes 128 above it, the same setup as opcode 38 without the
            // final remainder.
            this.intStack[this.stackTop++] = this.intStack[this.stackTop - 2];
            this.intStack[this.stackTop++] = 128;
            return 0;
         case 197:
            this.intStack[this.stackTop++] = 47;
            return 0;
         case 198:
            this.intStack[this.stackTop++] = 59;
            --this.stackTop;
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            // Adds 59 and duplicates the sum.
            this.intStack[this.stackTop++] = this.intStack[this.stackTop - 2];
            return 0;
         case 199:
            this.intStack[this.stackTop++] = 43;
            --this.stackTop;
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            // Adds 43 and duplicates the sum.
            this.intStack[this.stackTop++] = this.intStack[this.stackTop - 2];
            return 0;
         case 200:
            this.intStack[this.stackTop++] = 101;
            --this.stackTop;
            this.intStack[this.stackTop - 1] += this.intStack[this.stackTop];
            // Adds 101 and duplicates the sum; opcode 122 adds 101 without the copy.
            this.intStack[this.stackTop++] = this.intStack[this.stackTop - 2];
            return 0;
         case 201:
            this.intStack[this.stackTop++] = 99;
            return 0;
         case 202:
            this.intStack[this.stackTop++] = 58;
            return 0;
         case 203:
            this.intStack[this.stackTop++] = 80;
            return 0;
         default:
            return op;
      }
   }

   public TrustErrorConnectivityDownError(Object local_10, Object local_11) {
      // Seeds only object locals 10 and 11, which opcodes 191 and 192 compare. framePointer stays
      // at -1 until opcode 2 runs.
      this.objectStack[10] = local_10;
      this.objectStack[11] = local_11;
      this.stackTop = 0;
      this.framePointer = -1;
   }

   public TrustErrorConnectivityDownError(Object local_10, int local_11, Object local_12, Object local_13, Object local_14, Object local_15, Object local_16, int local_17, int local_18, Object local_19) {
      // Fills locals 10 through 19 in parameter order. Ints go to the int lane at 11, 17 and 18
      // and objects to the object lane at the other indices. Local 18 is the value that the mask
      // opcodes 126, 129, 131 and 135 read.
      this.objectStack[10] = local_10;
      this.intStack[11] = local_11;
      this.objectStack[12] = local_12;
      this.objectStack[13] = local_13;
      this.objectStack[14] = local_14;
      this.objectStack[15] = local_15;
      this.objectStack[16] = local_16;
      this.intStack[17] = local_17;
      this.intStack[18] = local_18;
      this.objectStack[19] = local_19;
      this.stackTop = 0;
      this.framePointer = -1;
   }

   public TrustErrorConnectivityDownError(Object local_10, int local_11, Object local_12, Object local_13, Object local_14, Object local_15, Object local_16, int local_17) {
      // Fills locals 10 through 17 in the same lane layout as the ten-argument form and leaves 18
      // and 19 at their array defaults.
      this.objectStack[10] = local_10;
      this.intStack[11] = local_11;
      this.objectStack[12] = local_12;
      this.objectStack[13] = local_13;
      this.objectStack[14] = local_14;
      this.objectStack[15] = local_15;
      this.objectStack[16] = local_16;
      this.intStack[17] = local_17;
      this.stackTop = 0;
      this.framePointer = -1;
   }

   public TrustErrorConnectivityDownError(Object local_10) {
      // Seeds only object local 10, which opcodes 1, 178 and 182 push.
      this.objectStack[10] = local_10;
      this.stackTop = 0;
      this.framePointer = -1;
   }
}
