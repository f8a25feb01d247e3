/*
 * Runs one instruction per call to execute on a small stack machine, using parallel arrays of
 * eight int and eight object slots that share the top index stackTop. Callers set the public
 * operand and input fields before a call, then read register or result after it. The constructors
 * put their arguments into object slots 5, 6 and 7, which several instructions push or overwrite.
 * Instruction 2 must run before 3 or 13 because readIndex starts at -1.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack machine: execute runs one instruction and returns 0,
 * or returns the instruction itself when it is not known.
 */
public class accesscheckOtherLocationSetting {
   /**
    * Slot i of every array lies at the same depth, so one push moves stackTop for both the int and
    * object stacks; pushes reaching index 5 or more write into the slots that hold the constructor
    * arguments.
    */
   private final int[] intStack = new int[8];
   private final long[] longStack = new long[8];
   private final float[] floatStack = new float[8];
   private final double[] doubleStack = new double[8];
   private final Object[] objectStack = new Object[8];
   private int stackTop;
   public      int      operand;
   public      int      register;
   public      Object   input;                // the input
   public      Object   result;               // the result
   public      long     longReg;
   public      long     longTemp;
   public      float    floatReg;
   public      float    floatTemp;
   public      double   doubleReg;
   public      double   doubleTemp;
   /**
    * Forward read cursor for instructions 3 and 13. It is set only by instruction 2 and starts at
    * -1, so reading before then throws ArrayIndexOutOfBoundsException.
    */
   private     int      readIndex;

   public int execute(int command) {
      switch(command) {
         case 1:
            objectStack[stackTop++] = input;
            return 0;
         case 2:
            // Drops operand entries and points readIndex at the first one dropped. For example,
            // stackTop 4 and operand 3 leave both at 1.
            readIndex = stackTop -= operand;
            return 0;
         case 3:
            {
               // The slot is nulled as it is read, so each dropped object can be taken once; the
               // cursor then moves up one.
               Object object = objectStack[readIndex];
               objectStack[readIndex++] = null;
               result = object;
               return 0;
            }
         case 4:
            intStack[stackTop++] = operand;
            return 0;
         case 5:
            {
               // Moves the top object into slot 7 and puts slot 5's object where it was, so
               // stackTop ends unchanged.
               int temp = stackTop--;
               Object object = objectStack[stackTop];
               objectStack[stackTop] = null;
               objectStack[7] = object;
               stackTop = temp;
               objectStack[temp - 1] = objectStack[5];
               return 0;
            }
         case 6:
            register = intStack[--stackTop];
            return 0;
         case 7:
            objectStack[stackTop++] = objectStack[6];
            return 0;
         case 8:
            objectStack[stackTop++] = objectStack[5];
            return 0;
         case 9:
            // The left index is evaluated before the increment, so with stackTop 2 this copies
            // slot 1 into slot 2 and leaves stackTop at 3.
            objectStack[stackTop] = objectStack[stackTop++ - 1];
            return 0;
         case 10:
            {
               stackTop--;
               Object object = objectStack[stackTop];
               objectStack[stackTop] = null;
               objectStack[6] = object;
               return 0;
            }
         case 11:
            objectStack[stackTop++] = objectStack[6];
            objectStack[stackTop++] = objectStack[5];
            return 0;
         case 12:
            objectStack[stackTop++] = objectStack[5];
            intStack[stackTop++] = 1;
            return 0;
         case 13:
            register = intStack[readIndex++];
            return 0;
         case 14:
            objectStack[stackTop++] = objectStack[7];
            return 0;
         case 15:
            {
               // Pops two objects and sets register to 1 only when both are the same reference
               // (==, not equals).
               Object object2 = objectStack[stackTop - 2];
               objectStack[stackTop - 2] = null;
               Object object3 = objectStack[stackTop - 1];
               objectStack[stackTop - 1] = null;
               stackTop -= 2;
               register = object2 == object3 ? 1 : 0;
               return 0;
            }
         case 16:
            {
               // Takes the top object into result and nulls its slot, but stackTop stays where it
               // was.
               Object object = objectStack[stackTop - 1];
               objectStack[stackTop - 1] = null;
               result = object;
               return 0;
            }
         case 17:
            intStack[stackTop] = 2;
            intStack[stackTop + 1] = 2;
            // The left index uses the old stackTop before the right side increments it, so this
            // pushes 2 % 2, which is 0.
            intStack[stackTop] %= intStack[stackTop++ + 1];
            return 0;
         case 18:
            objectStack[--stackTop] = null;
            return 0;
         case 19:
            return 0;
         case 20:
            // Adds 1 to the top int and pushes a copy of it: a top of 4 becomes 5, 5. Cases 43 and
            // 44 follow the same pattern.
            intStack[stackTop] = 1;
            intStack[stackTop - 1] += intStack[stackTop];
            intStack[stackTop] = intStack[stackTop++ - 1];
            return 0;
         case 21:
            intStack[stackTop] = 128;
            // Java's % keeps the sign, so 300 becomes 44 but -5 stays -5.
            intStack[stackTop - 1] %= intStack[stackTop];
            return 0;
         case 22:
            intStack[stackTop] = 2;
            intStack[stackTop - 1] %= intStack[stackTop];
            return 0;
         case 23:
            register = intStack[--stackTop] == 0 ? 1 : 0;
            return 0;
         case 24:
            intStack[stackTop] = 19;
            intStack[stackTop - 1] += intStack[stackTop];
            return 0;
         case 25:
            // Pushes the top modulo 128 and keeps the original below it: [300] becomes [300, 44].
            intStack[stackTop] = intStack[stackTop - 1];
            intStack[stackTop + 1] = 128;
            intStack[stackTop] %= intStack[stackTop++ + 1];
            return 0;
         case 26:
            intStack[stackTop++] = 2;
            return 0;
         case 27:
            register = intStack[--stackTop] != 0 ? 1 : 0;
            return 0;
         case 28:
            // The target index is taken before the decrement, so the second entry becomes second %
            // top and one entry is popped. A zero divisor throws ArithmeticException.
            intStack[stackTop - 2] %= intStack[--stackTop];
            return 0;
         case 29:
            intStack[stackTop++] = 81;
            return 0;
         case 30:
            intStack[stackTop - 2] += intStack[--stackTop];
            return 0;
         case 31:
            intStack[stackTop] = intStack[stackTop++ - 1];
            return 0;
         case 32:
            intStack[stackTop++] = 24;
            return 0;
         case 33:
            intStack[stackTop++] = 20;
            return 0;
         case 34:
            intStack[stackTop++] = 85;
            return 0;
         case 35:
            // Both entries end up holding the sum, so [3, 4] becomes [7, 7] with stackTop
            // unchanged.
            intStack[stackTop - 2] += intStack[stackTop - 1];
            intStack[stackTop - 1] = intStack[stackTop - 2];
            return 0;
         case 36:
            intStack[stackTop++] = 128;
            return 0;
         case 37:
            intStack[stackTop++] = 32;
            return 0;
         case 38:
            intStack[stackTop++] = 0;
            return 0;
         case 39:
            // Divides the second int by the top, then lowers stackTop by two in total and nulls
            // the object slot at the new top.
            intStack[stackTop - 2] /= intStack[--stackTop];
            objectStack[--stackTop] = null;
            return 0;
         case 40:
            intStack[stackTop++] = 0;
            return 0;
         case 41:
            intStack[stackTop++] = 1;
            return 0;
         case 42:
            // Nulls only the slots below stackTop, so slots 5 to 7 keep their objects unless the
            // stack had grown over them.
            for ( int index = stackTop - 1; index >= 0; index-- )
               objectStack[index] = null;
            stackTop = 1;
            objectStack[0] = input;
            return 0;
         case 43:
            intStack[stackTop] = 3;
            intStack[stackTop - 1] += intStack[stackTop];
            intStack[stackTop] = intStack[stackTop++ - 1];
            return 0;
         case 44:
            intStack[stackTop] = 71;
            intStack[stackTop - 1] += intStack[stackTop];
            intStack[stackTop] = intStack[stackTop++ - 1];
            return 0;
         case 45:
            objectStack[stackTop++] = objectStack[5];
            objectStack[stackTop++] = objectStack[6];
            return 0;
         case 46:
            intStack[stackTop++] = 2;
            intStack[stackTop++] = 2;
            return 0;
         case 47:
            intStack[stackTop - 2] %= intStack[--stackTop];
            objectStack[--stackTop] = null;
            return 0;
         case 48:
            intStack[stackTop++] = 91;
            return 0;
         case 49:
            intStack[stackTop++] = 1;
            return 0;
         case 50:
            intStack[stackTop - 2] += intStack[--stackTop];
            // After the add, the sum is copied upward and 128 is pushed: [3, 4] becomes [7, 7,
            // 128].
            intStack[stackTop++] = intStack[stackTop - 2];
            intStack[stackTop++] = 128;
            return 0;
         default:
            // An unknown code is returned unchanged and leaves the state untouched, so a nonzero
            // return tells the caller the code was not run.
            return command;
   }}

   /**
    * Slot 7 stays null here, so instructions 14 and 5 see null for it until something stores into
    * it.
    */
   public accesscheckOtherLocationSetting(Object target, Object context) {
      objectStack[5] = target;
      objectStack[6] = context;
      stackTop       = 0;
      readIndex      = -1;
   }

   public accesscheckOtherLocationSetting(Object target, Object context, Object extra) {
      objectStack[5] = target;
      objectStack[6] = context;
      objectStack[7] = extra;
      stackTop       = 0;
      readIndex      = -1;
}}
