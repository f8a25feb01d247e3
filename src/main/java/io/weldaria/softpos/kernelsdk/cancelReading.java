/*
 * Runs one integer opcode per call to execute against five typed arrays that share a single index,
 * stackTop. A value pushed as an int, long or object therefore takes the same position number in
 * its own array, so frames of mixed types line up by position. Callers put inputs into intParam,
 * longParamA or context before calling execute, and read outputs from resultInt, resultLong or
 * resultObject afterwards. Constructor arguments sit in fixed slots: some opcodes push them onto
 * the operand region and others pop values back into them. Opcode 1 rewinds the stack and sets
 * readPointer, after which opcodes 2, 12 and 93 read the dropped entries back in ascending order.
 */
package io.weldaria.softpos.kernelsdk;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} pushes, pops or combines
 * values on typed stacks. The constructors store their arguments in fixed slots from index 12 on.
 */
public class cancelReading {
   /**
    * Pushed by opcode 3 onto the long stack; it is read only when that opcode runs, so set it just
    * before the call.
    */
   public long longParamA;
   public double doubleParam;
   public double doubleScratch;
   /**
    * Written only by opcodes 8 and 93; it keeps its previous value until one of them runs.
    */
   public long resultLong;
   /**
    * Written by opcodes 2 and 19, which also null the source cell so the stack no longer holds the
    * reference.
    */
   public Object resultObject;
   /**
    * Pushed by opcode 33, and placed alone at position 0 by opcode 24.
    */
   public Object context;
   /**
    * Count of entries that opcode 1 drops, and the value that opcode 9 pushes.
    */
   public int intParam;
   public float floatParam;
   /**
    * Written by opcodes 12, 15, 21, 29, 45, 153, 159, 163 and 164. The comparison opcodes use 0
    * and 1 without one fixed meaning: 159 gives 1 for the same reference, while 164 gives 1 for
    * different ones.
    */
   public int resultInt;
   public float floatScratch;
   /**
    * Each typed array has 25 cells. stackTop starts at 0, so operand entries grow upward toward
    * the argument slots that begin at 12. A push that reaches position 12 lands on a stored
    * argument, and any index past 24 throws ArrayIndexOutOfBoundsException.
    */
   private final int[] intStack;
   private final long[] longStack;
   private final float[] floatStack;
   private final double[] doubleStack;
   private final Object[] objectStack;
   /**
    * Next free position, shared by all five arrays. Pushing a long at position 3 and then an int
    * puts the int at intStack[4], and intStack[3] is left as it was.
    */
   private int stackTop;
   /**
    * Start of the read window set by opcode 1. It stays -1 until then, so opcode 1 must run before
    * 2, 12 or 93; otherwise they index -1 and throw ArrayIndexOutOfBoundsException.
    */
   private int readPointer;

   /**
    * Every cell except slot 12 keeps its default, 0 for int and long and null for objects, so
    * opcodes that read other slots, such as 92 or 100, push 0 after this constructor.
    */
   public cancelReading(Object target) {
      this.intStack = new int[25];
      this.longStack = new long[25];
      this.floatStack = new float[25];
      this.doubleStack = new double[25];
      this.objectStack = new Object[25];
      // Slot 12 is the object that opcodes 4, 112, 150, 158 and 161 push.
      this.objectStack[12] = target;
      this.stackTop = 0;
      this.readPointer = -1;
   }

   /**
    * Each argument gets its own index from 13 to 22 even though the values sit in different
    * arrays. These are the same positions that opcodes 89 to 92 push from and opcodes 99 to 111
    * write back to.
    */
   public cancelReading(Object target, long longA, long longB, Object objectA, int intA, Object objectB, long longC, int intB) {
      this.intStack = new int[25];
      this.longStack = new long[25];
      this.floatStack = new float[25];
      this.doubleStack = new double[25];
      this.objectStack = new Object[25];
      this.objectStack[12] = target;
      this.longStack[13] = longA;
      this.longStack[15] = longB;
      this.objectStack[17] = objectA;
      this.intStack[18] = intA;
      this.objectStack[19] = objectB;
      this.longStack[20] = longC;
      this.intStack[22] = intB;
      this.stackTop = 0;
      this.readPointer = -1;
   }

   /**
    * Puts other in objectStack[13], the cell used by opcodes 158, 160 and 161. longStack[13] from
    * the longer constructors is a separate array cell, so the two never collide.
    */
   public cancelReading(Object target, Object other) {
      this.intStack = new int[25];
      this.longStack = new long[25];
      this.floatStack = new float[25];
      this.doubleStack = new double[25];
      this.objectStack = new Object[25];
      this.objectStack[12] = target;
      this.objectStack[13] = other;
      this.stackTop = 0;
      this.readPointer = -1;
   }

   /**
    * Adds intC at int slot 23, which opcodes 97, 100, 104, 106 and 110 push, and objectC at object
    * slot 24. With any of the shorter constructors, slot 23 reads as 0.
    */
   public cancelReading(Object target, long longA, long longB, Object objectA, int intA, Object objectB, long longC, int intB, int intC, Object objectC) {
      this.intStack = new int[25];
      this.longStack = new long[25];
      this.floatStack = new float[25];
      this.doubleStack = new double[25];
      this.objectStack = new Object[25];
      this.objectStack[12] = target;
      this.longStack[13] = longA;
      this.longStack[15] = longB;
      this.objectStack[17] = objectA;
      this.intStack[18] = intA;
      this.objectStack[19] = objectB;
      this.longStack[20] = longC;
      this.intStack[22] = intB;
      this.intStack[23] = intC;
      this.objectStack[24] = objectC;
      this.stackTop = 0;
      this.readPointer = -1;
   }

   /**
    * Each case assumes the stack already holds as many entries as it consumes. With too few, an
    * index goes negative and the call throws ArrayIndexOutOfBoundsException after possibly
    * changing stackTop.
    */
   public int execute(int opcode) {
      switch(opcode) {
      case 1:
         // Drops intParam entries and starts the read window at the new top. Example: stackTop 5
         // and intParam 3 give stackTop 2 and readPointer 2. Then opcode 12 reads intStack[2], 93
         // reads longStack[3] and 2 reads objectStack[4], because each read advances the shared
         // pointer. A negative intParam raises stackTop instead.
         this.readPointer = this.stackTop -= this.intParam;
         return 0;
      case 2:
         Object[] objects = this.objectStack;
         // Reads the next window entry and nulls its cell, so the array stops holding the
         // reference once it is handed out through resultObject.
         int index = this.readPointer++;
         Object value = objects[index];
         objects[index] = null;
         this.resultObject = value;
         return 0;
      case 3:
         this.longStack[this.stackTop++] = this.longParamA;
         return 0;
      case 4:
         this.objectStack[this.stackTop++] = this.objectStack[12];
         return 0;
      case 5:
         int[] ints = this.intStack;
         int top = this.stackTop;
         this.stackTop = top + 1;
         // Pushes 2 twice, then folds the pair with remainder, leaving a single 0; the net effect
         // is one push.
         ints[top] = 2;
         this.stackTop = top + 2;
         ints[this.stackTop - 1] = 2;
         this.stackTop = top + 1;
         ints[top] %= ints[this.stackTop];
         return 0;
      case 6:
         // Pops an object and nulls its cell; the int and long cells at that position keep their
         // values.
         this.objectStack[--this.stackTop] = null;
         return 0;
      // Changes no state and reports success.
      case 7:
         return 0;
      case 8:
         // Peeks at the top long without popping, unlike 93, which reads from the window.
         this.resultLong = this.longStack[this.stackTop - 1];
         return 0;
      case 9:
         this.intStack[this.stackTop++] = this.intParam;
         return 0;
      case 10:
         // Like opcodes 14, 17, 22, 23, 26, 31, 32 and many others below, this pushes one fixed
         // constant and raises stackTop by one.
         this.intStack[this.stackTop++] = 85;
         return 0;
      case 11:
         ints = this.intStack;
         top = this.stackTop;
         --this.stackTop;
         // Adds the top two ints, duplicates the sum and pushes 128. Example: 3 and 4 become 7, 7,
         // 128, raising stackTop by one.
         ints[top - 2] += ints[this.stackTop];
         this.stackTop = top;
         ints[top - 1] = ints[top - 2];
         this.stackTop++;
         ints[top] = 128;
         return 0;
      case 12:
         // Reads the window like opcode 2 but leaves the int cell as it is.
         this.resultInt = this.intStack[this.readPointer++];
         return 0;
      case 13:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop--;
         // Pops the divisor and stores the remainder in the entry below. Java keeps the dividend's
         // sign, so -7 and 3 give -1, and a zero divisor throws ArithmeticException.
         ints[top - 2] %= ints[this.stackTop];
         return 0;
      case 14:
         this.intStack[this.stackTop++] = 2;
         return 0;
      case 15:
         // Pops an int and reduces it to 0 for zero and 1 for anything else; opcode 29 gives the
         // inverse.
         this.resultInt = this.intStack[--this.stackTop] == 0 ? 0 : 1;
         return 0;
      case 16:
         // Adds 51 to the top int, then pushes a copy of the sum, so 10 becomes 61, 61. Opcodes
         // 46, 53, 62, 66, 80, 81, 119, 149, 167 and 168 follow the same pattern with their own
         // constants.
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 51;
         this.stackTop = top;
         ints[top - 1] += ints[top];
         this.stackTop++;
         ints[top] = ints[top - 1];
         return 0;
      case 17:
         this.intStack[this.stackTop++] = 128;
         return 0;
      case 18:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         // Reduces the top int modulo 2 in place. The 2 is written into the cell above the top
         // only as an operand, so stackTop ends where it began.
         ints[top] = 2;
         this.stackTop = top;
         ints[top - 1] %= ints[top];
         return 0;
      case 19:
         objects = this.objectStack;
         top = this.stackTop;
         // Takes the top object and clears its cell but leaves stackTop unchanged, so that
         // position stays counted while now holding null.
         value = objects[top - 1];
         objects[top - 1] = null;
         this.resultObject = value;
         return 0;
      case 20:
         this.objectStack[this.stackTop++] = null;
         return 0;
      case 21:
         this.resultInt = this.intStack[--this.stackTop];
         return 0;
      case 22:
         this.intStack[this.stackTop++] = 68;
         return 0;
      case 23:
         this.intStack[this.stackTop++] = 80;
         return 0;
      case 24:
         // Nulls every object cell below stackTop, then makes context the only entry. Int and long
         // cells are not cleared.
         for(int i = this.stackTop - 1; i >= 0; --i) {
            this.objectStack[i] = null;
         }

         objects = this.objectStack;
         this.stackTop = 1;
         objects[0] = this.context;
         return 0;
      case 25:
         ints = this.intStack;
         top = this.stackTop;
         --this.stackTop;
         // Stores the remainder under the divisor, then pops again and nulls the object cell
         // there. stackTop ends two below where it started, and the remainder sits at the first
         // free position.
         ints[top - 2] %= ints[this.stackTop];
         this.objectStack[--this.stackTop] = null;
         return 0;
      case 26:
         this.intStack[this.stackTop++] = 75;
         return 0;
      case 27:
         ints = this.intStack;
         top = this.stackTop;
         --this.stackTop;
         // Pops the top int and adds it into the one below. Opcodes 126, 152 and 98 do the same
         // with subtraction, multiplication and bitwise and; sums and products that overflow wrap
         // in 32 bits.
         ints[top - 2] += ints[this.stackTop];
         return 0;
      case 28:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         // Duplicates the top int.
         ints[top] = ints[top - 1];
         return 0;
      case 29:
         this.resultInt = this.intStack[--this.stackTop] != 0 ? 0 : 1;
         return 0;
      case 30:
         ints = this.intStack;
         top = this.stackTop;
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         // Replaces the top object with the length of that int[] at the same position. The cast
         // throws ClassCastException for any other type, and a null entry throws
         // NullPointerException.
         ints[top - 1] = ((int[])value).length;
         return 0;
      case 31:
         this.intStack[this.stackTop++] = 1;
         return 0;
      case 32:
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 33:
         this.objectStack[this.stackTop++] = this.context;
         return 0;
      case 34:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 2;
         // Pushes 2 twice, raising stackTop by two.
         this.stackTop = top + 2;
         ints[this.stackTop - 1] = 2;
         return 0;
      case 35:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 59;
         this.stackTop = top;
         // Adds 59 to the top int in place, without duplicating. Opcodes 71, 72, 73, 74, 77, 85,
         // 87, 118, 165 and 166 do the same with their own constants.
         ints[top - 1] += ints[top];
         return 0;
      case 36:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         // Duplicates the top int and pushes 128 above the copy, raising stackTop by two.
         ints[top] = ints[top - 1];
         this.stackTop = top + 2;
         ints[this.stackTop - 1] = 128;
         return 0;
      case 37:
         ints = this.intStack;
         top = this.stackTop;
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         ints[top - 1] = ((int[])value).length;
         // Writes the length as opcode 30 does, then pops that position again. The length is left
         // at the first free position, and the object cell stays null.
         this.objectStack[--this.stackTop] = null;
         return 0;
      case 38:
         this.intStack[this.stackTop++] = 101;
         return 0;
      case 39:
         this.intStack[this.stackTop++] = 46;
         return 0;
      case 40:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 0;
         this.stackTop = top;
         ints[top - 1] /= ints[top];
         return 0;
      case 41:
         this.intStack[this.stackTop++] = 95;
         return 0;
      case 42:
         this.intStack[this.stackTop++] = 73;
         return 0;
      case 43:
         this.intStack[this.stackTop++] = 84;
         return 0;
      case 44:
         this.intStack[this.stackTop++] = 93;
         return 0;
      case 45:
         // Copies the top int into resultInt without popping; opcode 21 pops instead.
         this.resultInt = this.intStack[this.stackTop - 1];
         return 0;
      case 46:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 47;
         this.stackTop = top;
         ints[top - 1] += ints[top];
         this.stackTop++;
         ints[top] = ints[top - 1];
         return 0;
      case 47:
         this.intStack[this.stackTop++] = 81;
         return 0;
      case 48:
         this.intStack[this.stackTop++] = 16;
         return 0;
      case 49:
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 50:
         ints = this.intStack;
         top = this.stackTop;
         --this.stackTop;
         // Divides the entry under the top by the top, truncating toward zero, so -7 and 2 give
         // -3. It then pops and nulls one more object, so stackTop drops by two; opcode 64 divides
         // without the extra pop.
         ints[top - 2] /= ints[this.stackTop];
         this.objectStack[--this.stackTop] = null;
         return 0;
      case 51:
         this.intStack[this.stackTop++] = 40;
         return 0;
      case 52:
         this.intStack[this.stackTop++] = 34;
         return 0;
      case 53:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 61;
         this.stackTop = top;
         ints[top - 1] += ints[top];
         this.stackTop++;
         ints[top] = ints[top - 1];
         return 0;
      case 54:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 128;
         this.stackTop = top;
         // Reduces the top int modulo 128 in place. -5 stays -5 because the remainder takes the
         // dividend's sign.
         ints[top - 1] %= ints[top];
         return 0;
      case 55:
         this.intStack[this.stackTop++] = 123;
         return 0;
      case 56:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         // Pushes the top int modulo 128 and keeps the original below it: 300 becomes 300, 44.
         ints[top] = ints[top - 1];
         this.stackTop = top + 2;
         ints[this.stackTop - 1] = 128;
         this.stackTop = top + 1;
         ints[top] %= ints[this.stackTop];
         return 0;
      case 57:
         this.intStack[this.stackTop++] = 65;
         return 0;
      case 58:
         this.intStack[this.stackTop++] = 23;
         return 0;
      case 59:
         this.intStack[this.stackTop++] = 109;
         return 0;
      case 60:
         this.intStack[this.stackTop++] = 71;
         return 0;
      case 61:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 0;
         this.stackTop = top;
         ints[top - 1] /= ints[top];
         this.objectStack[--this.stackTop] = null;
         return 0;
      case 62:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 21;
         this.stackTop = top;
         ints[top - 1] += ints[top];
         this.stackTop++;
         ints[top] = ints[top - 1];
         return 0;
      case 63:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 44;
         this.stackTop = top + 2;
         // Pushes 44 and then 0.
         ints[this.stackTop - 1] = 0;
         return 0;
      case 64:
         ints = this.intStack;
         top = this.stackTop;
         --this.stackTop;
         ints[top - 2] /= ints[this.stackTop];
         return 0;
      case 65:
         this.intStack[this.stackTop++] = 6;
         return 0;
      case 66:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 39;
         this.stackTop = top;
         ints[top - 1] += ints[top];
         this.stackTop++;
         ints[top] = ints[top - 1];
         return 0;
      case 67:
         objects = this.objectStack;
         top = this.stackTop;
         this.stackTop++;
         objects[top] = null;
         ints = this.intStack;
         value = this.objectStack[top];
         this.objectStack[top] = null;
         ints[top] = ((int[])value).length;
         return 0;
      case 68:
         this.intStack[this.stackTop++] = 22;
         return 0;
      case 69:
         this.intStack[this.stackTop++] = 88;
         return 0;
      case 70:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 2;
         this.stackTop = top;
         ints[top - 1] %= ints[top];
         // Reduces the top int modulo 2, then pops and nulls the object cell at that same
         // position. The remainder is left at the first free position.
         this.objectStack[--this.stackTop] = null;
         return 0;
      case 71:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 53;
         this.stackTop = top;
         ints[top - 1] += ints[top];
         return 0;
      case 72:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 45;
         this.stackTop = top;
         ints[top - 1] += ints[top];
         return 0;
      case 73:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 23;
         this.stackTop = top;
         ints[top - 1] += ints[top];
         return 0;
      case 74:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 7;
         this.stackTop = top;
         ints[top - 1] += ints[top];
         return 0;
      case 75:
         this.intStack[this.stackTop++] = 15;
         return 0;
      case 76:
         ints = this.intStack;
         top = this.stackTop;
         --this.stackTop;
         ints[top - 2] += ints[this.stackTop];
         this.stackTop = top;
         // Adds the top two ints and writes the sum into both positions, so 3 and 4 become 7 and 7
         // with stackTop unchanged.
         ints[top - 1] = ints[top - 2];
         return 0;
      case 77:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 89;
         this.stackTop = top;
         ints[top - 1] += ints[top];
         return 0;
      case 78:
         this.intStack[this.stackTop++] = 10;
         return 0;
      case 79:
         this.intStack[this.stackTop++] = 33;
         return 0;
      case 80:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 73;
         this.stackTop = top;
         ints[top - 1] += ints[top];
         this.stackTop++;
         ints[top] = ints[top - 1];
         return 0;
      case 81:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 71;
         this.stackTop = top;
         ints[top - 1] += ints[top];
         this.stackTop++;
         ints[top] = ints[top - 1];
         return 0;
      case 82:
         this.intStack[this.stackTop++] = 2;
         return 0;
      case 83:
         this.intStack[this.stackTop++] = 24;
         return 0;
      case 84:
         this.intStack[this.stackTop++] = 31;
         return 0;
      case 85:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 29;
         this.stackTop = top;
         ints[top - 1] += ints[top];
         return 0;
      case 86:
         this.intStack[this.stackTop++] = 29;
         return 0;
      case 87:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 103;
         this.stackTop = top;
         ints[top - 1] += ints[top];
         return 0;
      case 88:
         // Pushes object slot 19 without clearing it, so later opcodes can push it again.
         this.objectStack[this.stackTop++] = this.objectStack[19];
         return 0;
      case 89:
         // A multi-push opcode advances stackTop once per value. From a starting top t, this
         // places longStack[13] at t, longStack[15] at t+1 and objectStack[17] at t+2.
         this.longStack[this.stackTop++] = this.longStack[13];
         this.longStack[this.stackTop++] = this.longStack[15];
         this.objectStack[this.stackTop++] = this.objectStack[17];
         return 0;
      case 90:
         // Pushes int slot 18 at t and object slot 19 at t+1, in the constructor's argument order.
         this.intStack[this.stackTop++] = this.intStack[18];
         this.objectStack[this.stackTop++] = this.objectStack[19];
         return 0;
      case 91:
         this.longStack[this.stackTop++] = this.longStack[20];
         return 0;
      case 92:
         this.intStack[this.stackTop++] = this.intStack[22];
         return 0;
      case 93:
         // Reads the next long from the window opened by opcode 1; the long cell is not cleared.
         this.resultLong = this.longStack[this.readPointer++];
         return 0;
      case 94:
         objects = this.objectStack;
         top = this.stackTop++;
         objects[top] = null;
         ints = this.intStack;
         value = this.objectStack[top];
         this.objectStack[top] = null;
         ints[top] = ((int[])value).length;
         this.stackTop = top;
         this.objectStack[top] = null;
         return 0;
      case 95:
         this.intStack[this.stackTop++] = 83;
         return 0;
      case 96:
         this.intStack[this.stackTop++] = 76;
         return 0;
      case 97:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         // Pushes int slot 23 and then 1. If slot 23 holds 5, a following opcode 98 leaves 5 & 1,
         // which is 1.
         ints[top] = this.intStack[23];
         this.stackTop = top + 2;
         ints[this.stackTop - 1] = 1;
         return 0;
      case 98:
         ints = this.intStack;
         top = this.stackTop;
         --this.stackTop;
         // Pops the top int and masks the one below with it: 6 and 3 give 2.
         ints[top - 2] &= ints[this.stackTop];
         return 0;
      case 99:
         // Pops the top long back into slot 13. Opcodes 101, 103, 105, 107, 109 and 111 likewise
         // write to slots 15, 17, 18, 19, 20 and 22, so any later push of that slot sees the new
         // value.
         this.longStack[13] = this.longStack[--this.stackTop];
         return 0;
      case 100:
         this.intStack[this.stackTop++] = this.intStack[23];
         return 0;
      case 101:
         this.longStack[15] = this.longStack[--this.stackTop];
         return 0;
      case 102:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 4;
         this.stackTop = top;
         // Masks the top int with 4 in place, so 7 becomes 4 and 3 becomes 0.
         ints[top - 1] &= ints[top];
         return 0;
      case 103:
         objects = this.objectStack;
         // Moves the top object into slot 17 and nulls the stack cell, so the operand region no
         // longer holds it.
         top = --this.stackTop;
         value = objects[top];
         objects[top] = null;
         objects[17] = value;
         return 0;
      case 104:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = this.intStack[23];
         this.stackTop = top + 2;
         // Opcode 104 pushes int slot 23 and 8, and opcode 106 does the same with 16, leaving both
         // operands for a following mask.
         ints[this.stackTop - 1] = 8;
         return 0;
      case 105:
         this.intStack[18] = this.intStack[--this.stackTop];
         return 0;
      case 106:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = this.intStack[23];
         this.stackTop = top + 2;
         ints[this.stackTop - 1] = 16;
         return 0;
      case 107:
         objects = this.objectStack;
         top = --this.stackTop;
         value = objects[top];
         objects[top] = null;
         objects[19] = value;
         return 0;
      case 108:
         this.intStack[this.stackTop++] = 32;
         return 0;
      case 109:
         this.longStack[20] = this.longStack[--this.stackTop];
         return 0;
      case 110:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = this.intStack[23];
         this.stackTop = top + 2;
         ints[this.stackTop - 1] = 64;
         this.stackTop = top + 1;
         // Pushes slot 23 & 64 in one step. With slot 23 at 100 the pushed value is 64, because
         // 100 is 64 + 32 + 4.
         ints[top] &= ints[this.stackTop];
         return 0;
      case 111:
         this.intStack[22] = this.intStack[--this.stackTop];
         return 0;
      case 112:
         objects = this.objectStack;
         top = this.stackTop;
         this.stackTop++;
         objects[top] = this.objectStack[12];
         // Pushes object slot 12 at t and long slot 13 at t+1, advancing stackTop by two; opcode
         // 113 then continues with long slot 15.
         this.longStack[this.stackTop++] = this.longStack[13];
         return 0;
      case 113:
         this.longStack[this.stackTop++] = this.longStack[15];
         return 0;
      case 114:
         objects = this.objectStack;
         top = this.stackTop;
         this.stackTop++;
         objects[top] = this.objectStack[17];
         ints = this.intStack;
         this.stackTop++;
         // Pushes object slot 17 at t and int slot 18 at t+1, the same order the constructor uses.
         ints[top + 1] = this.intStack[18];
         return 0;
      case 115:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 51;
         this.stackTop = top + 2;
         ints[this.stackTop - 1] = 0;
         this.stackTop = top + 1;
         ints[top] /= ints[this.stackTop];
         return 0;
      case 116:
         this.intStack[this.stackTop++] = 1;
         return 0;
      case 117:
         this.intStack[this.stackTop++] = 5;
         return 0;
      case 118:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 67;
         this.stackTop = top;
         ints[top - 1] += ints[top];
         return 0;
      case 119:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 95;
         this.stackTop = top;
         ints[top - 1] += ints[top];
         this.stackTop++;
         ints[top] = ints[top - 1];
         return 0;
      case 120:
         this.intStack[this.stackTop++] = 60;
         return 0;
      case 121:
         this.intStack[this.stackTop++] = 79;
         return 0;
      case 122:
         ints = this.intStack;
         top = this.stackTop;
         --this.stackTop;
         // Takes three ints a, b, c and leaves a + (b >> c) followed by 20, lowering stackTop by
         // one. Example: 1, 64, 4 give 5, 20.
         ints[top - 2] >>= ints[this.stackTop];
         this.stackTop--;
         ints[this.stackTop - 1] += ints[this.stackTop];
         this.stackTop = top - 1;
         ints[top - 2] = 20;
         return 0;
      case 123:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 0;
         this.stackTop = top + 2;
         ints[this.stackTop - 1] = 0;
         return 0;
      case 124:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 0;
         this.stackTop = top + 2;
         // Pushes 0 and then 216.
         ints[this.stackTop - 1] = 216;
         return 0;
      case 125:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 48;
         this.stackTop = top + 2;
         ints[this.stackTop - 1] = 0;
         this.stackTop = top + 3;
         // Pushes 48, 0 and 0, raising stackTop by three.
         ints[this.stackTop - 1] = 0;
         return 0;
      case 126:
         ints = this.intStack;
         top = this.stackTop;
         --this.stackTop;
         // Pops and subtracts the top from the entry below: 10 and 3 give 7.
         ints[top - 2] -= ints[this.stackTop];
         return 0;
      case 127:
         this.intStack[this.stackTop++] = 14;
         return 0;
      case 128:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 1;
         this.stackTop = top + 2;
         ints[this.stackTop - 1] = 210;
         return 0;
      case 129:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 16;
         this.stackTop = top;
         // Shifts the top int right by 16 with sign extension, then pops it and subtracts it from
         // the entry below. Example: 100 and 131072 give 98, since 131072 >> 16 is 2.
         ints[top - 1] >>= ints[top];
         this.stackTop--;
         ints[this.stackTop - 1] -= ints[this.stackTop];
         return 0;
      case 130:
         this.intStack[this.stackTop++] = 17;
         return 0;
      case 131:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 20;
         this.stackTop = top;
         // Adds 20 to the top int in place and pushes 6 above it.
         ints[top - 1] += ints[top];
         this.stackTop++;
         ints[top] = 6;
         return 0;
      case 132:
         ints = this.intStack;
         top = this.stackTop;
         --this.stackTop;
         // Takes a, b, c and leaves a - (b >> c) followed by 1. Like opcode 122, the net change is
         // stackTop minus one.
         ints[top - 2] >>= ints[this.stackTop];
         this.stackTop--;
         ints[top - 3] -= ints[this.stackTop];
         this.stackTop = top - 1;
         ints[top - 2] = 1;
         return 0;
      case 133:
         this.intStack[this.stackTop++] = 213;
         return 0;
      case 134:
         this.intStack[this.stackTop++] = 215;
         return 0;
      case 135:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         // Pushes -30 and then 48.
         ints[top] = -30;
         this.stackTop = top + 2;
         ints[this.stackTop - 1] = 48;
         return 0;
      case 136:
         ints = this.intStack;
         top = this.stackTop;
         --this.stackTop;
         // Adds the top two ints, then pushes 14. Opcodes 142, 146 and 151 follow the same shape:
         // 0 after an add, 0 after a subtract and 31 after an add.
         ints[top - 2] += ints[this.stackTop];
         this.stackTop = top;
         ints[top - 1] = 14;
         return 0;
      case 137:
         ints = this.intStack;
         top = this.stackTop;
         --this.stackTop;
         // Subtracts the top from the entry below, then pushes 0 and 214, for a net rise of one.
         ints[top - 2] -= ints[this.stackTop];
         this.stackTop = top;
         ints[top - 1] = 0;
         this.stackTop++;
         ints[top] = 214;
         return 0;
      case 138:
         // Pushes 0L onto the long stack.
         this.longStack[this.stackTop++] = 0L;
         return 0;
      case 139:
         ints = this.intStack;
         top = this.stackTop;
         --this.stackTop;
         // Expects int a, long x and long y at consecutive positions and leaves a - compare(x, y).
         // The compare result, -1, 0 or 1, is first written into the int cell at x's position.
         // Example: a 10, x 5, y 7 give 11.
         ints[top - 2] = this.longStack[top - 2] < this.longStack[this.stackTop] ? -1 : (this.longStack[top - 2] == this.longStack[this.stackTop] ? 0 : 1);
         this.stackTop--;
         ints[top - 3] -= ints[this.stackTop];
         return 0;
      case 140:
         this.intStack[this.stackTop++] = 48;
         return 0;
      case 141:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 16;
         this.stackTop = top;
         // The arithmetic shift keeps the sign, so -65536 >> 16 is -1.
         ints[top - 1] >>= ints[top];
         return 0;
      case 142:
         ints = this.intStack;
         top = this.stackTop;
         --this.stackTop;
         ints[top - 2] += ints[this.stackTop];
         this.stackTop = top;
         ints[top - 1] = 0;
         return 0;
      case 143:
         ints = this.intStack;
         top = this.stackTop;
         --this.stackTop;
         // Uses the same layout as opcode 139 but adds the comparison: a 10, x 7, y 7 give 10.
         ints[top - 2] = this.longStack[top - 2] < this.longStack[this.stackTop] ? -1 : (this.longStack[top - 2] == this.longStack[this.stackTop] ? 0 : 1);
         this.stackTop--;
         ints[top - 3] += ints[this.stackTop];
         return 0;
      case 144:
         this.intStack[this.stackTop++] = 36;
         return 0;
      case 145:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 11;
         this.stackTop = top + 2;
         // Pushes 11 and then 0.
         ints[this.stackTop - 1] = 0;
         return 0;
      case 146:
         ints = this.intStack;
         top = this.stackTop;
         --this.stackTop;
         ints[top - 2] -= ints[this.stackTop];
         this.stackTop = top;
         ints[top - 1] = 0;
         return 0;
      case 147:
         this.intStack[this.stackTop++] = 217;
         return 0;
      case 148:
         this.intStack[this.stackTop++] = 41;
         return 0;
      case 149:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 55;
         this.stackTop = top;
         ints[top - 1] += ints[top];
         this.stackTop++;
         ints[top] = ints[top - 1];
         return 0;
      case 150:
         ints = this.intStack;
         top = this.stackTop;
         --this.stackTop;
         // Multiplies the top two ints, then puts object slot 12 at the position the popped factor
         // used. The product and the object end up at consecutive positions, and stackTop is
         // unchanged.
         ints[top - 2] *= ints[this.stackTop];
         this.stackTop = top;
         this.objectStack[top - 1] = this.objectStack[12];
         return 0;
      case 151:
         ints = this.intStack;
         top = this.stackTop;
         --this.stackTop;
         ints[top - 2] += ints[this.stackTop];
         this.stackTop = top;
         ints[top - 1] = 31;
         return 0;
      case 152:
         ints = this.intStack;
         top = this.stackTop;
         --this.stackTop;
         ints[top - 2] *= ints[this.stackTop];
         return 0;
      case 153:
         // Pops an object, nulls its cell, and sets resultInt to 1 only for null.
         value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.resultInt = value != null ? 0 : 1;
         return 0;
      case 154:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 31;
         this.stackTop = top;
         // Multiplies the top int by 31 in place; products past the int range wrap.
         ints[top - 1] *= ints[top];
         return 0;
      case 155:
         ints = this.intStack;
         top = this.stackTop;
         --this.stackTop;
         // Leaves (a + b) * 31 for the top two ints, so 2 and 3 give 155, and stackTop ends one
         // lower.
         ints[top - 2] += ints[this.stackTop];
         this.stackTop = top;
         ints[top - 1] = 31;
         this.stackTop--;
         ints[this.stackTop - 1] *= ints[this.stackTop];
         return 0;
      case 156:
         this.intStack[this.stackTop++] = 51;
         return 0;
      case 157:
         this.intStack[this.stackTop++] = 91;
         return 0;
      case 158:
         objects = this.objectStack;
         top = this.stackTop;
         this.stackTop++;
         objects[top] = this.objectStack[12];
         objects = this.objectStack;
         this.stackTop++;
         // Pushes object slot 12 and then slot 13, the two values from the two-argument
         // constructor, ready for comparison by opcode 159 or 164.
         objects[top + 1] = this.objectStack[13];
         return 0;
      case 159:
         objects = this.objectStack;
         top = this.stackTop - 2;
         this.stackTop = top;
         value = objects[top];
         objects[top] = null;
         Object other = objects[top + 1];
         objects[top + 1] = null;
         // Pops two objects and compares references, not equals(). resultInt is 1 for the same
         // instance or two nulls, and 0 otherwise, including when only one is null.
         this.resultInt = value != other ? 0 : 1;
         return 0;
      case 160:
         this.objectStack[this.stackTop++] = this.objectStack[13];
         return 0;
      case 161:
         objects = this.objectStack;
         top = this.stackTop;
         --this.stackTop;
         value = objects[top - 1];
         objects[top - 1] = null;
         // Stores the top object in slot 13 and puts slot 12 in its stack position, so stackTop is
         // unchanged.
         objects[13] = value;
         this.stackTop = top;
         this.objectStack[top - 1] = this.objectStack[12];
         return 0;
      case 162:
         ints = this.intStack;
         top = this.stackTop;
         --this.stackTop;
         // Leaves only the comparison of the two longs, as an int at the lower position: 3 and 9
         // give -1.
         ints[top - 2] = this.longStack[top - 2] < this.longStack[this.stackTop] ? -1 : (this.longStack[top - 2] == this.longStack[this.stackTop] ? 0 : 1);
         return 0;
      case 163:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop -= 2;
         // Pops two ints and sets resultInt to 0 when they are equal and 1 otherwise.
         this.resultInt = ints[top - 2] == ints[top - 1] ? 0 : 1;
         return 0;
      case 164:
         objects = this.objectStack;
         top = this.stackTop;
         this.stackTop -= 2;
         value = objects[top - 2];
         objects[top - 2] = null;
         other = objects[top - 1];
         objects[top - 1] = null;
         // The inverse of opcode 159: 1 for different references, 0 for the same one.
         this.resultInt = value != other ? 1 : 0;
         return 0;
      case 165:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 61;
         this.stackTop = top;
         ints[top - 1] += ints[top];
         return 0;
      case 166:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 15;
         this.stackTop = top;
         ints[top - 1] += ints[top];
         return 0;
      case 167:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 17;
         this.stackTop = top;
         ints[top - 1] += ints[top];
         this.stackTop++;
         ints[top] = ints[top - 1];
         return 0;
      case 168:
         ints = this.intStack;
         top = this.stackTop;
         this.stackTop++;
         ints[top] = 43;
         this.stackTop = top;
         ints[top - 1] += ints[top];
         this.stackTop++;
         ints[top] = ints[top - 1];
         return 0;
      case 169:
         this.intStack[this.stackTop++] = 8;
         return 0;
      default:
         // Values outside 1 to 169 come here and are returned unchanged, so a nonzero result means
         // the opcode was not handled. Opcode 0 also lands here and returns 0, just like a handled
         // opcode.
         return opcode;
      }
   }
}
