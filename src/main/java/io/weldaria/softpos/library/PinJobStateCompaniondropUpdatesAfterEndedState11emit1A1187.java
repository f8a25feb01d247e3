/*
 * Interprets one instruction at a time over five parallel typed arrays that share a single top
 * index, so a slot number means the same position whether an opcode writes it as an int, a long or
 * an object. Callers set public argument fields such as intArg, longArg and input, call execute
 * with an opcode, and read output, condition or longResult afterwards. Object cells 10 to 14 act
 * as locals that the constructors fill and that opcodes copy to and from the stack. Frame reads
 * take two steps: opcode 2 lowers the top by intArg and records that position, then opcodes 3, 13
 * and 85 each hand back the next value from it upward.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine. Each call to {@link #execute(int)} runs a single opcode.
 * Object slots 10 to 14 hold the values passed to the constructor.
 */
public class PinJobStateCompaniondropUpdatesAfterEndedState11emit1A1187 {
   /**
    * All five arrays are indexed by the same stackTop, so a push to any one of them advances the
    * shared position, and the int and object cells at one index describe one slot; this is why
    * several int opcodes also clear the object cell they pop. With 15 cells, indices 10 to 14 hold
    * both the upper stack range and the locals, so a push at index 10 or more writes over a local.
    */
   private final int[] intStack = new int[15];
   private final long[] longStack = new long[15];
   private final float[] floatStack = new float[15];
   private final double[] doubleStack = new double[15];
   private final Object[] objectStack = new Object[15];
   /**
    * Read only by opcodes 4 and 19, which place it on the object stack.
    */
   public Object input;
   /**
    * Written by opcodes 3 and 9, each time with an object taken out of its cell, which is then
    * nulled.
    */
   public Object output;
   /**
    * Serves as the pushed constant for opcode 10 and as the slot count that opcode 2 drops from
    * the stack.
    */
   public int intArg;
   public long longArg;
   public float floatArg;
   public double doubleArg;
   /**
    * Set only by opcode 85, from the frame.
    */
   public long longResult;
   public float floatResult;
   public double doubleResult;
   /**
    * Branch flag set by opcodes 13, 14, 16, 24, 44 and 67; most store 0 or 1, but 13 and 16 copy a
    * raw int, so callers should test zero against nonzero rather than against 1.
    */
   public int condition;
   /**
    * Index of the first free slot; pushes write at stackTop and then increment it, while pops
    * decrement first and read at the new value.
    */
   private int stackTop;
   /**
    * Starts at -1 from every constructor and is set to a stack index only by opcode 2; opcodes 3,
    * 13 and 85 read at it and step it up, so they need opcode 2 to run first.
    */
   private int framePointer;

   /** Runs one opcode; returns 0 when it was handled, otherwise the opcode itself. */
   public int execute(int opcode) {
      // Unknown opcodes fall to default and come back unchanged, so a caller can tell them apart
      // from handled ones; cases 8 and 9 leave by break and reach the final return 0 instead, with
      // the same result.
      switch (opcode) {
         // Pushes the local in object cell 10 without removing it, so the local stays available
         // for later pushes.
         case 1: {
            Object[] objects = this.objectStack;
            objects[this.stackTop++] = objects[10];
            return 0;
         }
         case 2:
            // Drops intArg slots and marks the first dropped one as the frame start; with stackTop
            // 5 and intArg 2 both become 3, and the following frame reads see slot 3 and then slot
            // 4. The dropped cells are not cleared here, which is what lets those reads still find
            // them.
            this.framePointer = this.stackTop -= this.intArg;
            return 0;
         // Hands out the next frame object and nulls its cell so the array no longer holds a
         // reference to it; framePointer moves up by one on each call.
         case 3: {
            Object[] objects = this.objectStack;
            int frame = this.framePointer;
            this.framePointer = frame + 1;
            Object value = objects[frame];
            objects[frame] = null;
            this.output = value;
            return 0;
         }
         case 4:
            this.objectStack[this.stackTop++] = this.input;
            return 0;
         // Constant pushes like this one write only the int cell and leave whatever object
         // reference sits at the same index.
         case 5:
            this.intStack[this.stackTop++] = 2;
            return 0;
         // Pops the divisor and leaves the remainder in place of the dividend; Java's % keeps the
         // sign of the dividend, so -7 and 3 give -1.
         case 6: {
            int top = this.stackTop;
            int index = this.stackTop = top - 1;
            int[] ints = this.intStack;
            ints[top - 2] = ints[top - 2] % ints[index];
            return 0;
         }
         // Pops an object slot and nulls it so the stack stops holding the reference.
         case 7: {
            int index = --this.stackTop;
            this.objectStack[index] = null;
            return 0;
         }
         case 8:
            break;
         // Unlike opcode 3, this takes the topmost object and nulls its cell but leaves stackTop
         // where it was, so the slot still counts as occupied.
         case 9: {
            Object[] objects = this.objectStack;
            int top = this.stackTop;
            Object value = objects[top - 1];
            objects[top - 1] = null;
            this.output = value;
            break;
         }
         case 10:
            this.intStack[this.stackTop++] = this.intArg;
            return 0;
         // Adds 93 to the top int and then duplicates the sum; the temporary push of 93 is
         // overwritten by the copy, so a top of 7 ends as two slots holding 100. Opcodes 74, 94,
         // 104 and 106 do the same with other constants.
         case 11: {
            int[] ints = this.intStack;
            int top = this.stackTop;
            this.stackTop = top + 1;
            ints[top] = 93;
            this.stackTop = top;
            ints[top - 1] = ints[top - 1] + ints[top];
            this.stackTop = top + 1;
            ints[top] = ints[top - 1];
            return 0;
         }
         // Pushes 128, the modulus that opcodes 23, 26, 75 and 101 also work with.
         case 12:
            this.intStack[this.stackTop++] = 128;
            return 0;
         case 13:
            // Copies the int at the frame position into condition and advances framePointer, which
            // opcodes 3 and 85 share, so mixed int, object and long frames are read strictly in
            // slot order.
            this.condition = this.intStack[this.framePointer++];
            return 0;
         // Condition becomes 1 when the popped int is nonzero and 0 when it is zero; opcode 24
         // gives the opposite mapping.
         case 14: {
            int index = --this.stackTop;
            this.condition = this.intStack[index] == 0 ? 0 : 1;
            return 0;
         }
         case 15:
            this.objectStack[this.stackTop++] = null;
            return 0;
         case 16:
            // Copies the popped int into condition unchanged, so a value of 5 is stored as 5
            // rather than 1.
            this.condition = this.intStack[--this.stackTop];
            return 0;
         case 17:
            this.intStack[this.stackTop++] = 61;
            return 0;
         case 18:
            this.intStack[this.stackTop++] = 53;
            return 0;
         // Nulls every object cell from the current top down to index 0, then restarts the stack
         // with a single slot holding input. Cells at or above stackTop, including the locals when
         // the stack is shallow, are left as they were.
         case 19: {
            for (int index = this.stackTop - 1; index >= 0; index--) {
               this.objectStack[index] = null;
            }
            Object[] objects = this.objectStack;
            this.stackTop = 1;
            objects[0] = this.input;
            return 0;
         }
         // Computes the top int modulo 2, then pops that slot and nulls its object cell; the
         // remainder is left in the first free slot, so the net effect is removing one slot.
         case 20: {
            int[] ints = this.intStack;
            int top = this.stackTop;
            this.stackTop = top + 1;
            ints[top] = 2;
            this.stackTop = top;
            ints[top - 1] = ints[top - 1] % ints[top];
            int index = this.stackTop = top - 1;
            this.objectStack[index] = null;
            return 0;
         }
         case 21:
            this.intStack[this.stackTop++] = 41;
            return 0;
         // Pops the top int and adds it into the one below; int addition wraps on overflow, so
         // Integer.MAX_VALUE plus 1 gives Integer.MIN_VALUE.
         case 22: {
            int top = this.stackTop;
            int index = this.stackTop = top - 1;
            int[] ints = this.intStack;
            ints[top - 2] = ints[top - 2] + ints[index];
            return 0;
         }
         // Keeps the top int and pushes its remainder modulo 128 above it; a top of 300 becomes
         // 300 and 44, and a negative top such as -3 yields -3, not 125.
         case 23: {
            int[] ints = this.intStack;
            int top = this.stackTop;
            int index = this.stackTop = top + 1;
            ints[top] = ints[top - 1];
            this.stackTop = top + 2;
            ints[index] = 128;
            int next = this.stackTop = top + 1;
            ints[top] %= ints[next];
            return 0;
         }
         // Condition becomes 1 when the popped int is zero and 0 otherwise.
         case 24: {
            int index = --this.stackTop;
            this.condition = this.intStack[index] != 0 ? 0 : 1;
            return 0;
         }
         case 25:
            this.intStack[this.stackTop++] = 35;
            return 0;
         // Duplicates the top int and pushes 128 above the copy, the same first steps as opcode 23
         // but without taking the remainder.
         case 26: {
            int[] ints = this.intStack;
            int top = this.stackTop;
            int index = this.stackTop = top + 1;
            ints[top] = ints[top - 1];
            this.stackTop = top + 2;
            ints[index] = 128;
            return 0;
         }
         case 27: {
            Object[] objects = this.objectStack;
            int top = this.stackTop;
            this.stackTop = top + 1;
            objects[top] = null;
            int[] ints = this.intStack;
            Object value = objects[top];
            objects[top] = null;
            ints[top] = ((int[]) value).length;
            this.stackTop = top;
            objects[top] = null;
            return 0;
         }
         case 28:
            this.intStack[this.stackTop++] = 1;
            return 0;
         case 29:
            this.intStack[this.stackTop++] = 0;
            return 0;
         case 30: {
            Object[] objects = this.objectStack;
            objects[this.stackTop++] = objects[12];
            return 0;
         }
         // Duplicates the top object reference, so both slots then refer to the same object.
         case 31: {
            Object[] objects = this.objectStack;
            int top = this.stackTop;
            this.stackTop = top + 1;
            objects[top] = objects[top - 1];
            return 0;
         }
         // Pops the top object into local cell 13, replacing what the constructor or an earlier
         // store put there.
         case 32: {
            int index = this.stackTop - 1;
            this.stackTop = index;
            Object[] objects = this.objectStack;
            Object value = objects[index];
            objects[index] = null;
            objects[13] = value;
            return 0;
         }
         // Pops the top int and combines it into the one below with bitwise AND; 0xFF and 300 give
         // 44.
         case 33: {
            int top = this.stackTop;
            int index = this.stackTop = top - 1;
            int[] ints = this.intStack;
            ints[top - 2] = ints[top - 2] & ints[index];
            return 0;
         }
         case 34: {
            Object[] objects = this.objectStack;
            objects[this.stackTop++] = objects[13];
            return 0;
         }
         // Pops the top int and subtracts it from the one below, so the order is below minus top:
         // 10 and 3 give 7.
         case 35: {
            int top = this.stackTop;
            int index = this.stackTop = top - 1;
            int[] ints = this.intStack;
            ints[top - 2] = ints[top - 2] - ints[index];
            return 0;
         }
         // Pushes locals 10 and 12 in that order, leaving 12 on top.
         case 36: {
            Object[] objects = this.objectStack;
            int top = this.stackTop;
            int index = this.stackTop = top + 1;
            objects[top] = objects[10];
            this.stackTop = top + 2;
            objects[index] = objects[12];
            return 0;
         }
         case 37: {
            int index = this.stackTop - 1;
            this.stackTop = index;
            Object[] objects = this.objectStack;
            Object value = objects[index];
            objects[index] = null;
            objects[12] = value;
            return 0;
         }
         case 38: {
            int index = this.stackTop - 1;
            this.stackTop = index;
            Object[] objects = this.objectStack;
            Object value = objects[index];
            objects[index] = null;
            objects[14] = value;
            return 0;
         }
         // Pushes two slots whose object cells are null.
         case 39: {
            Object[] objects = this.objectStack;
            int top = this.stackTop;
            int index = this.stackTop = top + 1;
            objects[top] = null;
            this.stackTop = top + 2;
            objects[index] = null;
            return 0;
         }
         case 40:
            this.intStack[this.stackTop++] = 126;
            return 0;
         case 41:
            this.intStack[this.stackTop++] = 48;
            return 0;
         // Replaces the top object with local 10 in place; the previous top is dropped, and
         // stackTop ends where it began.
         case 42: {
            int top = this.stackTop;
            int index = top - 1;
            this.stackTop = index;
            Object[] objects = this.objectStack;
            objects[index] = null;
            this.stackTop = top;
            objects[index] = objects[10];
            return 0;
         }
         case 43: {
            Object[] objects = this.objectStack;
            objects[this.stackTop++] = objects[11];
            return 0;
         }
         // Pops two objects and sets condition to 1 only when both are the same reference; equals
         // is not called, so two distinct but equal strings give 0.
         case 44: {
            int top = this.stackTop;
            int index = top - 2;
            this.stackTop = index;
            Object[] objects = this.objectStack;
            Object value = objects[index];
            objects[index] = null;
            Object other = objects[top - 1];
            objects[top - 1] = null;
            this.condition = value != other ? 0 : 1;
            return 0;
         }
         case 45: {
            Object[] objects = this.objectStack;
            objects[this.stackTop++] = objects[14];
            return 0;
         }
         // Pops the top object into local 11 and puts local 13 in the freed slot, a store and a
         // load fused into one step; opcodes 47, 69, 82 and 87 follow the same pattern with other
         // cells.
         case 46: {
            int top = this.stackTop;
            int index = top - 1;
            this.stackTop = index;
            Object[] objects = this.objectStack;
            Object value = objects[index];
            objects[index] = null;
            objects[11] = value;
            this.stackTop = top;
            objects[index] = objects[13];
            return 0;
         }
         case 47: {
            int top = this.stackTop;
            int index = top - 1;
            this.stackTop = index;
            Object[] objects = this.objectStack;
            Object value = objects[index];
            objects[index] = null;
            objects[10] = value;
            this.stackTop = top;
            objects[index] = objects[12];
            return 0;
         }
         case 48: {
            Object[] objects = this.objectStack;
            int top = this.stackTop;
            int index = this.stackTop = top + 1;
            objects[top] = objects[10];
            this.stackTop = top + 2;
            objects[index] = objects[11];
            return 0;
         }
         // Shifts the top int right by 24 with sign extension, keeping only the high byte;
         // 0x12345678 gives 0x12, and -1 stays -1.
         case 49: {
            int[] ints = this.intStack;
            int top = this.stackTop;
            this.stackTop = top + 1;
            ints[top] = 24;
            this.stackTop = top;
            ints[top - 1] = ints[top - 1] >> ints[top];
            return 0;
         }
         // Pushes two zeros.
         case 50: {
            int[] ints = this.intStack;
            int top = this.stackTop;
            int index = this.stackTop = top + 1;
            ints[top] = 0;
            this.stackTop = top + 2;
            ints[index] = 0;
            return 0;
         }
         // Adds the top two ints, narrows the sum to a char so it wraps into 0 to 65535, and then
         // puts 47 in the freed slot; 65535 plus 2 becomes 1, and a sum of -1 becomes 65535.
         case 51: {
            int top = this.stackTop;
            int index = top - 1;
            this.stackTop = index;
            int[] ints = this.intStack;
            ints[top - 2] = ints[top - 2] + ints[index];
            ints[top - 2] = (char) ints[top - 2];
            this.stackTop = top;
            ints[index] = 47;
            return 0;
         }
         // Shifts the top int right by 24 and subtracts the result from the int below, popping the
         // shifted value; 10 below 0x05000000 gives 5.
         case 52: {
            int[] ints = this.intStack;
            int top = this.stackTop;
            this.stackTop = top + 1;
            ints[top] = 24;
            this.stackTop = top;
            ints[top - 1] = ints[top - 1] >> ints[top];
            int index = this.stackTop = top - 1;
            ints[top - 2] = ints[top - 2] - ints[index];
            return 0;
         }
         case 53:
            this.intStack[this.stackTop++] = 111;
            return 0;
         // Duplicates the top int.
         case 54: {
            int[] ints = this.intStack;
            int top = this.stackTop;
            this.stackTop = top + 1;
            ints[top] = ints[top - 1];
            return 0;
         }
         case 55:
            this.intStack[this.stackTop++] = 113;
            return 0;
         // Adds the top two ints and leaves the sum in both slots; 4 and 6 become 10 and 10.
         case 56: {
            int top = this.stackTop;
            int index = top - 1;
            this.stackTop = index;
            int[] ints = this.intStack;
            ints[top - 2] = ints[top - 2] + ints[index];
            this.stackTop = top;
            ints[index] = ints[top - 2];
            return 0;
         }
         case 57:
            this.intStack[this.stackTop++] = 40;
            return 0;
         case 58:
            this.intStack[this.stackTop++] = 2;
            return 0;
         case 59:
            this.intStack[this.stackTop++] = 65;
            return 0;
         case 60:
            this.intStack[this.stackTop++] = 46;
            return 0;
         case 61:
            this.intStack[this.stackTop++] = 3;
            return 0;
         // Pushes 2 twice and takes the remainder, so the net effect is one pushed slot holding 0.
         case 62: {
            int[] ints = this.intStack;
            int top = this.stackTop;
            int index = this.stackTop = top + 1;
            ints[top] = 2;
            this.stackTop = top + 2;
            ints[index] = 2;
            int next = this.stackTop = top + 1;
            ints[top] %= ints[next];
            return 0;
         }
         // Adds 87 to the top int in place without making a copy; opcode 110 does the same with
         // 109.
         case 63: {
            int[] ints = this.intStack;
            int top = this.stackTop;
            this.stackTop = top + 1;
            ints[top] = 87;
            this.stackTop = top;
            ints[top - 1] = ints[top - 1] + ints[top];
            return 0;
         }
         case 64: {
            Object[] objects = this.objectStack;
            int top = this.stackTop;
            this.stackTop = top + 1;
            objects[top] = null;
            int[] ints = this.intStack;
            Object value = objects[top];
            objects[top] = null;
            ints[top] = ((int[]) value).length;
            return 0;
         }
         case 65:
            this.intStack[this.stackTop++] = 99;
            return 0;
         case 66:
            this.intStack[this.stackTop++] = 5;
            return 0;
         // Pops an object and sets condition to 1 when it is non-null and to 0 when it is null.
         case 67: {
            int index = this.stackTop - 1;
            this.stackTop = index;
            Object[] objects = this.objectStack;
            Object value = objects[index];
            objects[index] = null;
            this.condition = value == null ? 0 : 1;
            return 0;
         }
         // Nulls the top object cell but keeps the slot counted, leaving a null where the
         // reference was.
         case 68: {
            int top = this.stackTop;
            int index = top - 1;
            this.stackTop = index;
            Object[] objects = this.objectStack;
            objects[index] = null;
            this.stackTop = top;
            objects[index] = null;
            return 0;
         }
         // Pops into local 13 and puts local 11 in its place.
         case 69: {
            int top = this.stackTop;
            int index = top - 1;
            this.stackTop = index;
            Object[] objects = this.objectStack;
            Object value = objects[index];
            objects[index] = null;
            objects[13] = value;
            this.stackTop = top;
            objects[index] = objects[11];
            return 0;
         }
         case 70: {
            int index = this.stackTop - 1;
            this.stackTop = index;
            Object[] objects = this.objectStack;
            Object value = objects[index];
            objects[index] = null;
            objects[11] = value;
            return 0;
         }
         // Pushes locals 10 and 14, with 14 on top.
         case 71: {
            Object[] objects = this.objectStack;
            int top = this.stackTop;
            int index = this.stackTop = top + 1;
            objects[top] = objects[10];
            this.stackTop = top + 2;
            objects[index] = objects[14];
            return 0;
         }
         // Replaces the top int with its remainder modulo 2, giving 1 or 0 for non-negative values
         // and -1 for odd negative ones.
         case 72: {
            int[] ints = this.intStack;
            int top = this.stackTop;
            this.stackTop = top + 1;
            ints[top] = 2;
            this.stackTop = top;
            ints[top - 1] = ints[top - 1] % ints[top];
            return 0;
         }
         case 73:
            this.intStack[this.stackTop++] = 69;
            return 0;
         case 74: {
            int[] ints = this.intStack;
            int top = this.stackTop;
            this.stackTop = top + 1;
            ints[top] = 11;
            this.stackTop = top;
            ints[top - 1] = ints[top - 1] + ints[top];
            this.stackTop = top + 1;
            ints[top] = ints[top - 1];
            return 0;
         }
         // Replaces the top int with its remainder modulo 128, which lies between -127 and 127
         // depending on the sign.
         case 75: {
            int[] ints = this.intStack;
            int top = this.stackTop;
            this.stackTop = top + 1;
            ints[top] = 128;
            this.stackTop = top;
            ints[top - 1] = ints[top - 1] % ints[top];
            return 0;
         }
         case 76:
            this.intStack[this.stackTop++] = 15;
            return 0;
         case 77:
            this.intStack[this.stackTop++] = 60;
            return 0;
         case 78:
            this.intStack[this.stackTop++] = 31;
            return 0;
         case 79:
            this.intStack[this.stackTop++] = 88;
            return 0;
         case 80:
            this.intStack[this.stackTop++] = 80;
            return 0;
         // Swaps the top two object references without changing stackTop.
         case 81: {
            Object[] objects = this.objectStack;
            int top = this.stackTop;
            Object value = objects[top - 1];
            objects[top - 1] = null;
            Object other = objects[top - 2];
            objects[top - 2] = null;
            objects[top - 1] = other;
            objects[top - 2] = value;
            return 0;
         }
         // Pops into local 11 and puts local 10 in its place.
         case 82: {
            int top = this.stackTop;
            int index = top - 1;
            this.stackTop = index;
            Object[] objects = this.objectStack;
            Object value = objects[index];
            objects[index] = null;
            objects[11] = value;
            this.stackTop = top;
            objects[index] = objects[10];
            return 0;
         }
         // Pushes locals 14 and 11, leaving 11 on top, the reverse of the ascending order the
         // other paired loads use.
         case 83: {
            Object[] objects = this.objectStack;
            int top = this.stackTop;
            int index = this.stackTop = top + 1;
            objects[top] = objects[14];
            this.stackTop = top + 2;
            objects[index] = objects[11];
            return 0;
         }
         // Pushes longArg into the long cell of the next slot; the int and object cells of that
         // slot keep their old contents.
         case 84:
            this.longStack[this.stackTop++] = this.longArg;
            return 0;
         // Reads the long at the frame position into longResult and advances the shared
         // framePointer.
         case 85:
            this.longResult = this.longStack[this.framePointer++];
            return 0;
         // Pushes local 12 and then swaps it beneath the previous top, so a stack ending in A
         // becomes local 12 with A above it.
         case 86: {
            Object[] objects = this.objectStack;
            int top = this.stackTop;
            this.stackTop = top + 1;
            objects[top] = objects[12];
            Object value = objects[top];
            objects[top] = null;
            Object other = objects[top - 1];
            objects[top - 1] = null;
            objects[top] = other;
            objects[top - 1] = value;
            return 0;
         }
         // Pops into local 12 and puts local 10 in its place.
         case 87: {
            int top = this.stackTop;
            int index = top - 1;
            this.stackTop = index;
            Object[] objects = this.objectStack;
            Object value = objects[index];
            objects[index] = null;
            objects[12] = value;
            this.stackTop = top;
            objects[index] = objects[10];
            return 0;
         }
         case 88:
            this.intStack[this.stackTop++] = 127;
            return 0;
         // Pops into local 11, puts local 13 in the freed slot and then pushes local 12 above it,
         // so the stack grows by one.
         case 89: {
            int top = this.stackTop;
            int index = top - 1;
            this.stackTop = index;
            Object[] objects = this.objectStack;
            Object value = objects[index];
            objects[index] = null;
            objects[11] = value;
            this.stackTop = top;
            objects[index] = objects[13];
            this.stackTop = top + 1;
            objects[top] = objects[12];
            return 0;
         }
         // Pushes 2 twice.
         case 90: {
            int[] ints = this.intStack;
            int top = this.stackTop;
            int index = this.stackTop = top + 1;
            ints[top] = 2;
            this.stackTop = top + 2;
            ints[index] = 2;
            return 0;
         }
         // Takes the remainder of the top two ints, then drops both slots and nulls the object
         // cell of the lower one; the remainder ends in the first free slot and the stack shrinks
         // by two.
         case 91: {
            int top = this.stackTop;
            int index = this.stackTop = top - 1;
            int[] ints = this.intStack;
            ints[top - 2] = ints[top - 2] % ints[index];
            int next = this.stackTop = top - 2;
            this.objectStack[next] = null;
            return 0;
         }
         case 92:
            this.intStack[this.stackTop++] = 73;
            return 0;
         // Pushes the int 3 and then a slot whose object cell is null, two slots in all.
         case 93: {
            int[] ints = this.intStack;
            int top = this.stackTop;
            int index = this.stackTop = top + 1;
            ints[top] = 3;
            Object[] objects = this.objectStack;
            this.stackTop = top + 2;
            objects[index] = null;
            return 0;
         }
         case 94: {
            int[] ints = this.intStack;
            int top = this.stackTop;
            this.stackTop = top + 1;
            ints[top] = 19;
            this.stackTop = top;
            ints[top - 1] = ints[top - 1] + ints[top];
            this.stackTop = top + 1;
            ints[top] = ints[top - 1];
            return 0;
         }
         // Pushes three slots: a null object, the int 1 and another null object.
         case 95: {
            Object[] objects = this.objectStack;
            int top = this.stackTop;
            int index = this.stackTop = top + 1;
            objects[top] = null;
            int[] ints = this.intStack;
            int next = this.stackTop = top + 2;
            ints[index] = 1;
            this.stackTop = top + 3;
            objects[next] = null;
            return 0;
         }
         case 96:
            this.intStack[this.stackTop++] = 59;
            return 0;
         case 97: {
            int[] ints = this.intStack;
            int top = this.stackTop;
            this.stackTop = top + 1;
            ints[top] = 0;
            this.stackTop = top;
            ints[top - 1] = ints[top - 1] / ints[top];
            int index = this.stackTop = top - 1;
            this.objectStack[index] = null;
            return 0;
         }
         case 98:
            this.intStack[this.stackTop++] = 57;
            return 0;
         // Pushes locals 11 and 12, with 12 on top.
         case 99: {
            Object[] objects = this.objectStack;
            int top = this.stackTop;
            int index = this.stackTop = top + 1;
            objects[top] = objects[11];
            this.stackTop = top + 2;
            objects[index] = objects[12];
            return 0;
         }
         case 100:
            this.intStack[this.stackTop++] = 123;
            return 0;
         // Adds the top two ints, keeps the sum twice and pushes 128 above it, the setup opcode 23
         // builds before taking a remainder.
         case 101: {
            int top = this.stackTop;
            int index = top - 1;
            this.stackTop = index;
            int[] ints = this.intStack;
            ints[top - 2] = ints[top - 2] + ints[index];
            this.stackTop = top;
            ints[index] = ints[top - 2];
            this.stackTop = top + 1;
            ints[top] = 128;
            return 0;
         }
         case 102:
            this.intStack[this.stackTop++] = 101;
            return 0;
         case 103:
            this.intStack[this.stackTop++] = 13;
            return 0;
         case 104: {
            int[] ints = this.intStack;
            int top = this.stackTop;
            this.stackTop = top + 1;
            ints[top] = 99;
            this.stackTop = top;
            ints[top - 1] = ints[top - 1] + ints[top];
            this.stackTop = top + 1;
            ints[top] = ints[top - 1];
            return 0;
         }
         case 105: {
            int[] ints = this.intStack;
            int top = this.stackTop;
            int index = this.stackTop = top + 1;
            ints[top] = 23;
            this.stackTop = top + 2;
            ints[index] = 0;
            int next = this.stackTop = top + 1;
            ints[top] /= ints[next];
            return 0;
         }
         case 106: {
            int[] ints = this.intStack;
            int top = this.stackTop;
            this.stackTop = top + 1;
            ints[top] = 95;
            this.stackTop = top;
            ints[top - 1] = ints[top - 1] + ints[top];
            this.stackTop = top + 1;
            ints[top] = ints[top - 1];
            return 0;
         }
         // Pushes 88 and then 0.
         case 107: {
            int[] ints = this.intStack;
            int top = this.stackTop;
            int index = this.stackTop = top + 1;
            ints[top] = 88;
            this.stackTop = top + 2;
            ints[index] = 0;
            return 0;
         }
         // Pops the divisor and leaves the quotient in place of the dividend; Java truncates
         // toward zero, so -7 and 2 give -3, and a zero divisor throws ArithmeticException.
         case 108: {
            int top = this.stackTop;
            int index = this.stackTop = top - 1;
            int[] ints = this.intStack;
            ints[top - 2] = ints[top - 2] / ints[index];
            return 0;
         }
         case 109:
            this.intStack[this.stackTop++] = 4;
            return 0;
         case 110: {
            int[] ints = this.intStack;
            int top = this.stackTop;
            this.stackTop = top + 1;
            ints[top] = 109;
            this.stackTop = top;
            ints[top - 1] = ints[top - 1] + ints[top];
            return 0;
         }
         case 111:
            this.intStack[this.stackTop++] = 63;
            return 0;
         // Casts the top object to int[] and writes its length into the int cell of the same slot,
         // then pops the slot and nulls its object cell, leaving the length in the first free
         // slot; a non-array object throws ClassCastException.
         case 112: {
            int[] ints = this.intStack;
            int top = this.stackTop;
            Object[] objects = this.objectStack;
            Object value = objects[top - 1];
            objects[top - 1] = null;
            ints[top - 1] = ((int[]) value).length;
            objects[this.stackTop = top - 1] = null;
            return 0;
         }
         case 113:
            this.intStack[this.stackTop++] = 45;
            return 0;
         default:
            return opcode;
      }
      return 0;
   }

   /**
    * Fills only local 10; cells 11 to 14 stay null until an opcode stores into them. The stack
    * starts empty at index 0, with no frame.
    */
   public PinJobStateCompaniondropUpdatesAfterEndedState11emit1A1187(Object first) {
      this.objectStack[10] = first;
      this.stackTop = 0;
      this.framePointer = -1;
   }

   /**
    * Fills locals 10 and 11; cells 12 to 14 start null.
    */
   public PinJobStateCompaniondropUpdatesAfterEndedState11emit1A1187(Object first, Object second) {
      this.objectStack[10] = first;
      this.objectStack[11] = second;
      this.stackTop = 0;
      this.framePointer = -1;
   }

   /**
    * Fills locals 10 to 12; cells 13 and 14 start null.
    */
   public PinJobStateCompaniondropUpdatesAfterEndedState11emit1A1187(Object first, Object second, Object third) {
      this.objectStack[10] = first;
      this.objectStack[11] = second;
      this.objectStack[12] = third;
      this.stackTop = 0;
      this.framePointer = -1;
   }

   /**
    * Fills all five locals, so opcodes that read any of cells 10 to 14 see caller values from the
    * start.
    */
   public PinJobStateCompaniondropUpdatesAfterEndedState11emit1A1187(Object first, Object second, Object third, Object fourth, Object fifth) {
      this.objectStack[10] = first;
      this.objectStack[11] = second;
      this.objectStack[12] = third;
      this.objectStack[13] = fourth;
      this.objectStack[14] = fifth;
      this.stackTop = 0;
      this.framePointer = -1;
   }
}
