/*
 * Interprets one opcode per call over parallel fixed-size stacks: a caller sets operand or input,
 * calls execute once for each opcode, and reads back result or output. Int and object values share
 * one stack pointer, so a push at index i writes intStack[i] or objectStack[i], and the other
 * array's slot keeps whatever it held before. Constructors seed the argument slots and leave
 * readIndex at -1, so opcode 9 must run before the opcodes that read through readIndex. Known
 * opcodes return 0, and any other value comes back unchanged so a caller can tell them apart,
 * except opcode 0, which also returns 0.
 */
package io.weldaria.softpos.trustsdk.internal.vm;

/**
 * Small stack interpreter: each call to {@link #execute(int)} runs one opcode
 * against fixed-size int and object stacks. Slots 7, 8 and 9 of the stacks
 * also serve as argument registers.
 */
public class StackMachine {
   /**
    * Ten slots hold both the working stack and argument slots 7 to 9, so a stack deeper than seven
    * entries writes into the argument slots, and a push at index 10 throws
    * ArrayIndexOutOfBoundsException.
    */
   private final int[] intStack = new int[10];
   private final long[] longStack = new long[10];
   private final float[] floatStack = new float[10];
   private final double[] doubleStack = new double[10];
   private final Object[] objectStack = new Object[10];
   /**
    * Index of the next free slot, shared by the int and object stacks; each push writes at this
    * index and then increments it.
    */
   private int stackTop;
   /**
    * Cursor for the sequential reads of opcodes 10 and 35; it stays at -1 until opcode 9 sets it,
    * and reading at -1 throws ArrayIndexOutOfBoundsException.
    */
   private int readIndex;
   /**
    * Set by opcodes 14 and 35 to an object taken from the stack.
    */
   public Object output;
   /**
    * Pushed by opcode 23 and placed alone at the bottom of the stack by opcode 22.
    */
   public Object input;
   /**
    * Holds the outcome of the read and test opcodes 5, 10, 13, 19, 27 and 71.
    */
   public int result;
   /**
    * Value pushed by opcode 1, and also the number of slots that opcode 9 drops.
    */
   public int operand;
   public long longRegister;
   public float floatRegister;
   public double doubleRegister;
   public long longScratch;
   public float floatScratch;
   public double doubleScratch;

   /**
    * Leaves every argument slot at its default of zero or null.
    */
   public StackMachine() {
      this.stackTop = 0;
      this.readIndex = -1;
   }

   public StackMachine(Object objectArg) {
      this.objectStack[7] = objectArg;
      this.stackTop = 0;
      this.readIndex = -1;
   }

   /**
    * The object goes to object slot 7 and the int to int slot 8, where opcodes 81, 92 and 51 read
    * them.
    */
   public StackMachine(Object objectArg, int intArg) {
      this.objectStack[7] = objectArg;
      this.intStack[8] = intArg;
      this.stackTop = 0;
      this.readIndex = -1;
   }

   /**
    * Both arguments land in object slots 7 and 8, which opcode 46 pushes as a pair.
    */
   public StackMachine(Object objectArg, Object secondObjectArg) {
      this.objectStack[7] = objectArg;
      this.objectStack[8] = secondObjectArg;
      this.stackTop = 0;
      this.readIndex = -1;
   }

   /**
    * Runs one opcode and returns, and all stack state lives in the fields, so a sequence of calls
    * forms a program. Binary opcodes pop the right operand and combine it into the slot beneath
    * it.
    */
   public int execute(int opcode) {
      int top;
      Object value;
      switch(opcode) {
      case 1:
         this.intStack[this.stackTop++] = this.operand;
         return 0;
      // Pushes 2 twice, then pops one and leaves 2 % 2 = 0, so the net effect is a single pushed
      // zero.
      case 2:
         top = this.stackTop;
         this.stackTop = top + 1;
         this.intStack[top] = 2;
         this.stackTop = top + 2;
         this.intStack[top + 1] = 2;
         this.stackTop = top + 1;
         this.intStack[top] %= this.intStack[top + 1];
         return 0;
      // Pops one slot and clears its object reference; on an empty stack stackTop becomes -1 and
      // the write throws.
      case 3:
         top = --this.stackTop;
         this.objectStack[top] = null;
         return 0;
      case 4:
         return 0;
      // Reads the top int without popping it.
      case 5:
         this.result = this.intStack[this.stackTop - 1];
         return 0;
      case 6:
         this.intStack[this.stackTop++] = 7;
         return 0;
      // Adds the two top ints: with 3 and 4 on top, the stack ends with 7 one slot lower.
      case 7:
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      // Duplicates the top int and pushes 128 above the copy, so the stack grows by two.
      case 8:
         top = this.stackTop;
         this.stackTop = top + 1;
         this.intStack[top] = this.intStack[top - 1];
         this.stackTop = top + 2;
         this.intStack[top + 1] = 128;
         return 0;
      // Drops operand slots at once and points readIndex at the lowest dropped slot, so opcodes 10
      // and 35 can then walk upward through the values just removed.
      case 9:
         this.stackTop -= this.operand;
         this.readIndex = this.stackTop;
         return 0;
      case 10:
         this.result = this.intStack[this.readIndex++];
         return 0;
      case 11:
         top = --this.stackTop;
         this.intStack[top - 1] %= this.intStack[top];
         return 0;
      case 12:
         this.intStack[this.stackTop++] = 2;
         return 0;
      // Pops and sets result to 1 for a nonzero value and 0 for zero; opcode 27 gives the inverse.
      case 13:
         top = --this.stackTop;
         this.result = this.intStack[top] == 0?0:1;
         return 0;
      // Copies the top object to output and clears the slot but keeps stackTop, so the slot still
      // counts as in use.
      case 14:
         top = this.stackTop - 1;
         this.output = this.objectStack[top];
         this.objectStack[top] = null;
         return 0;
      case 15:
         top = this.stackTop;
         this.intStack[top++] = 15;
         this.intStack[top++] = 0;
         this.stackTop = top;
         return 0;
      case 16:
         top = --this.stackTop;
         this.intStack[top - 1] /= this.intStack[top];
         return 0;
      // Adds 11 to the top int and duplicates the sum: with 4 on top, the stack ends with 15, 15
      // and grows by one. Opcodes 41, 48, 67, 82, 85, 89, 90, 93 and 94 do the same with other
      // constants.
      case 17:
         top = this.stackTop;
         this.intStack[top++] = 11;
         --top;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[top] = this.intStack[top - 1];
         this.stackTop = top + 1;
         return 0;
      // Replaces the top int with its remainder by 128 without changing stackTop: 300 becomes 44,
      // and since Java's % keeps the dividend's sign, -3 stays -3.
      case 18:
         top = this.stackTop;
         this.intStack[top++] = 128;
         --top;
         this.intStack[top - 1] %= this.intStack[top];
         return 0;
      case 19:
         this.result = this.intStack[--this.stackTop];
         return 0;
      case 20:
         this.intStack[this.stackTop++] = 32;
         return 0;
      case 21:
         this.intStack[this.stackTop++] = 69;
         return 0;
      // Clears every object slot below stackTop, then leaves input as the only entry; slots from
      // stackTop upward, including the argument slots when the stack is shallow, keep their
      // references.
      case 22:
         top = this.stackTop - 1;

         while(top >= 0) {
            this.objectStack[top--] = null;
         }

         this.stackTop = 1;
         this.objectStack[0] = this.input;
         return 0;
      case 23:
         this.objectStack[this.stackTop++] = this.input;
         return 0;
      // Adds 61 to the top int in place; the constant is written just above the top and is not
      // counted, the same pattern as opcodes 66, 84 and 95.
      case 24:
         top = this.stackTop;
         this.intStack[top++] = 61;
         --top;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      // Duplicates the top int.
      case 25:
         top = this.stackTop;
         this.intStack[top] = this.intStack[top - 1];
         this.stackTop = top + 1;
         return 0;
      case 26:
         this.intStack[this.stackTop++] = 128;
         return 0;
      case 27:
         top = --this.stackTop;
         this.result = this.intStack[top] != 0?0:1;
         return 0;
      case 28:
         this.intStack[this.stackTop++] = 85;
         return 0;
      // Pushes the top int's remainder by 128 and keeps the original beneath it: 300 leaves 300,
      // 44.
      case 29:
         top = this.stackTop;
         this.intStack[top] = this.intStack[top - 1];
         this.intStack[top + 1] = 128;
         this.intStack[top] %= this.intStack[top + 1];
         this.stackTop = top + 1;
         return 0;
      // Pushes a null object.
      case 30:
         top = this.stackTop++;
         this.objectStack[top] = null;
         return 0;
      case 31:
         top = this.stackTop;
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         this.intStack[top - 1] = ((int[])value).length;
         top = --this.stackTop;
         this.objectStack[top] = null;
         return 0;
      case 32:
         this.intStack[this.stackTop++] = 1;
         return 0;
      case 33:
         this.intStack[this.stackTop++] = 0;
         return 0;
      // Pushes the object held in argument slot 8.
      case 34:
         top = this.stackTop++;
         this.objectStack[top] = this.objectStack[8];
         return 0;
      // Moves the object at readIndex to output, clears that slot and advances readIndex, so it
      // depends on opcode 9 having run.
      case 35:
         top = this.readIndex++;
         this.output = this.objectStack[top];
         this.objectStack[top] = null;
         return 0;
      // Pushes three objects in order: null, the object in slot 8, null.
      case 36:
         top = this.stackTop;
         this.objectStack[top++] = null;
         this.objectStack[top++] = this.objectStack[8];
         this.objectStack[top++] = null;
         this.stackTop = top;
         return 0;
      case 37:
         this.intStack[this.stackTop++] = 3;
         return 0;
      // Takes the remainder of the two top ints, then pops one more slot and clears its object, so
      // the stack shrinks by two overall.
      case 38:
         top = --this.stackTop;
         this.intStack[top - 1] %= this.intStack[top];
         top = --this.stackTop;
         this.objectStack[top] = null;
         return 0;
      case 39:
         this.intStack[this.stackTop++] = 9;
         return 0;
      // Reduces the top int modulo 2 in place, so 7 becomes 1 and -7 becomes -1.
      case 40:
         top = this.stackTop;
         this.intStack[top++] = 2;
         --top;
         this.intStack[top - 1] %= this.intStack[top];
         return 0;
      case 41:
         top = this.stackTop;
         this.intStack[top++] = 119;
         --top;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[top] = this.intStack[top - 1];
         this.stackTop = top + 1;
         return 0;
      case 42:
         this.intStack[this.stackTop++] = 5;
         return 0;
      case 43:
         this.intStack[this.stackTop++] = 63;
         return 0;
      // Pushes two slots, the int 3 in the first and a null object in the second.
      case 44:
         top = this.stackTop;
         this.intStack[top] = 3;
         this.objectStack[top + 1] = null;
         this.stackTop = top + 2;
         return 0;
      case 45:
         this.intStack[this.stackTop++] = 73;
         return 0;
      // Pushes the objects from slots 7 and 8, in that order.
      case 46:
         top = this.stackTop;
         this.objectStack[top++] = this.objectStack[7];
         this.objectStack[top++] = this.objectStack[8];
         this.stackTop = top;
         return 0;
      case 47:
         top = this.stackTop;
         this.intStack[top++] = 2;
         this.intStack[top++] = 2;
         this.stackTop = top;
         return 0;
      case 48:
         top = this.stackTop;
         this.intStack[top++] = 95;
         --top;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[top] = this.intStack[top - 1];
         this.stackTop = top + 1;
         return 0;
      case 49:
         this.intStack[this.stackTop++] = 93;
         return 0;
      // Adds the top int into the one beneath and copies the sum over the top, without changing
      // stackTop: 3, 4 becomes 7, 7.
      case 50:
         top = this.stackTop;
         this.intStack[top - 2] += this.intStack[top - 1];
         this.intStack[top - 1] = this.intStack[top - 2];
         return 0;
      case 51:
         this.intStack[this.stackTop++] = this.intStack[8];
         return 0;
      case 52:
         this.intStack[this.stackTop++] = 61;
         return 0;
      // Does the same as opcode 50 and then pushes 128.
      case 53:
         top = this.stackTop;
         this.intStack[top - 2] += this.intStack[top - 1];
         this.intStack[top - 1] = this.intStack[top - 2];
         this.intStack[top] = 128;
         this.stackTop = top + 1;
         return 0;
      case 54:
         this.intStack[this.stackTop++] = 81;
         return 0;
      case 55:
         this.intStack[this.stackTop++] = 87;
         return 0;
      case 56:
         this.intStack[this.stackTop++] = 15;
         return 0;
      case 57:
         top = this.stackTop++;
         this.objectStack[top] = null;
         this.intStack[top] = ((int[])this.objectStack[top]).length;
         this.objectStack[top] = null;
         return 0;
      case 58:
         this.intStack[this.stackTop++] = 41;
         return 0;
      case 59:
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         return 0;
      // Pops the top int into argument slot 9, which opcode 64 pushes back.
      case 60:
         top = --this.stackTop;
         this.intStack[9] = this.intStack[top];
         return 0;
      case 61:
         this.intStack[this.stackTop++] = 39;
         return 0;
      case 62:
         top = this.stackTop;
         this.intStack[top++] = 0;
         this.intStack[top++] = 0;
         this.stackTop = top;
         return 0;
      // Pops the top int into argument slot 8, which opcodes 51 and 92 read again.
      case 63:
         top = --this.stackTop;
         this.intStack[8] = this.intStack[top];
         return 0;
      case 64:
         this.intStack[this.stackTop++] = this.intStack[9];
         return 0;
      case 65:
         this.intStack[this.stackTop++] = 103;
         return 0;
      case 66:
         top = this.stackTop;
         this.intStack[top++] = 29;
         --top;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      case 67:
         top = this.stackTop;
         this.intStack[top++] = 41;
         --top;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[top] = this.intStack[top - 1];
         this.stackTop = top + 1;
         return 0;
      case 68:
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 69:
         this.intStack[this.stackTop++] = 60;
         return 0;
      case 70:
         this.intStack[this.stackTop++] = 62;
         return 0;
      // Pops an object and sets result to 0 if it was non-null and to 1 if it was null.
      case 71:
         top = --this.stackTop;
         value = this.objectStack[top];
         this.objectStack[top] = null;
         this.result = value != null?0:1;
         return 0;
      // Duplicates the top object.
      case 72:
         top = this.stackTop;
         this.objectStack[top] = this.objectStack[top - 1];
         this.stackTop = top + 1;
         return 0;
      // Clears the top slot's object and zeroes its int without popping.
      case 73:
         top = this.stackTop - 1;
         this.objectStack[top] = null;
         this.intStack[top] = 0;
         return 0;
      // Copies the top object into argument slot 8 without changing the stack; the scratch slot
      // just above the top is cleared again.
      case 74:
         top = this.stackTop;
         this.objectStack[top] = this.objectStack[top - 1];
         value = this.objectStack[top];
         this.objectStack[top] = null;
         this.objectStack[8] = value;
         return 0;
      case 75:
         top = this.stackTop;
         this.intStack[top++] = 51;
         this.intStack[top++] = 48;
         this.stackTop = top;
         return 0;
      case 76:
         this.intStack[this.stackTop++] = 51;
         return 0;
      case 77:
         top = this.stackTop;
         this.intStack[top++] = 9;
         this.intStack[top++] = 0;
         this.stackTop = top;
         return 0;
      case 78:
         top = --this.stackTop;
         this.intStack[top - 1] /= this.intStack[top];
         top = --this.stackTop;
         this.objectStack[top] = null;
         return 0;
      case 79:
         this.intStack[this.stackTop++] = 4;
         return 0;
      case 80:
         this.intStack[this.stackTop++] = 18;
         return 0;
      // Pushes the object from argument slot 7.
      case 81:
         top = this.stackTop++;
         this.objectStack[top] = this.objectStack[7];
         return 0;
      case 82:
         top = this.stackTop;
         this.intStack[top++] = 15;
         --top;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[top] = this.intStack[top - 1];
         this.stackTop = top + 1;
         return 0;
      // Reduces the top int modulo 2, then pops that slot and clears its object.
      case 83:
         top = this.stackTop;
         this.intStack[top++] = 2;
         --top;
         this.intStack[top - 1] %= this.intStack[top];
         top = --this.stackTop;
         this.objectStack[top] = null;
         return 0;
      case 84:
         top = this.stackTop;
         this.intStack[top++] = 103;
         --top;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      case 85:
         top = this.stackTop;
         this.intStack[top++] = 113;
         --top;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[top] = this.intStack[top - 1];
         this.stackTop = top + 1;
         return 0;
      case 86:
         this.intStack[this.stackTop++] = 67;
         return 0;
      case 87:
         this.intStack[this.stackTop++] = 23;
         return 0;
      case 88:
         this.intStack[this.stackTop++] = 92;
         return 0;
      case 89:
         top = this.stackTop;
         this.intStack[top++] = 123;
         --top;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[top] = this.intStack[top - 1];
         this.stackTop = top + 1;
         return 0;
      case 90:
         top = this.stackTop;
         this.intStack[top++] = 49;
         --top;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[top] = this.intStack[top - 1];
         this.stackTop = top + 1;
         return 0;
      case 91:
         this.intStack[this.stackTop++] = 98;
         return 0;
      // Pushes the object from slot 7 and the int from slot 8 as two entries.
      case 92:
         top = this.stackTop;
         this.objectStack[top++] = this.objectStack[7];
         this.intStack[top++] = this.intStack[8];
         this.stackTop = top;
         return 0;
      case 93:
         top = this.stackTop;
         this.intStack[top++] = 69;
         --top;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[top] = this.intStack[top - 1];
         this.stackTop = top + 1;
         return 0;
      case 94:
         top = this.stackTop;
         this.intStack[top++] = 37;
         --top;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[top] = this.intStack[top - 1];
         this.stackTop = top + 1;
         return 0;
      case 95:
         top = this.stackTop;
         this.intStack[top++] = 51;
         --top;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      case 96:
         this.intStack[this.stackTop++] = 55;
         return 0;
      case 97:
         this.intStack[this.stackTop++] = 28;
         return 0;
      case 98:
         top = this.stackTop;
         this.intStack[top++] = 0;
         --top;
         this.intStack[top - 1] /= this.intStack[top];
         top = --this.stackTop;
         this.objectStack[top] = null;
         return 0;
      case 99:
         this.intStack[this.stackTop++] = 59;
         return 0;
      case 100:
         this.intStack[this.stackTop++] = 47;
         return 0;
      case 101:
         this.intStack[this.stackTop++] = 97;
         return 0;
      // Unknown opcodes change no state and return their own value as a signal to the caller.
      default:
         return opcode;
      }
   }
}
