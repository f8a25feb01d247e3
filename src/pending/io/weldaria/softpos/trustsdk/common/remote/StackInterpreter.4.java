/*
 * Runs a small stack machine one instruction at a time: execute takes an instruction code, changes
 * shared state and returns 0 for codes 1 to 62, or the code unchanged for any other value. One
 * stackTop index serves both the int and object arrays, so a push to either array moves the
 * position used by the other. A constructor preloads object slots 9, 10 and optionally 11. The
 * public input, result, condFlag and frameSize fields carry values in and out, and readPos lets
 * codes 2, 3 and 11 read a dropped frame from its base upward.
 */
package io.weldaria.softpos.trustsdk.common.remote;

/**
 * Small stack machine: {@link #execute(int)} runs one instruction on the int and object
 * stacks and returns 0, or the instruction code itself when it is not handled here.
 * Object slots 9 to 12 serve as registers.
 */
public class StackInterpreter {
   /**
    * Slot i of intStack and objStack share one stack position; a push that reaches index 9 or
    * beyond writes into the register slots 9 to 12.
    */
   private final int[] intStack = new int[13];
   private final long[] longStack = new long[13];
   private final float[] floatStack = new float[13];
   private final double[] doubleStack = new double[13];
   private final Object[] objStack = new Object[13];


   public float floatReg;
   public long longReg;
   /**
    * Set by codes 6, 11, 21, 36 and 56; codes 21 and 36 set 1 on equality or zero, code 56 sets 1
    * on nonzero.
    */
   public int condFlag;
   public double doubleReg;
   public float floatAcc;
   public long longAcc;
   public double doubleAcc;
   /**
    * Pushed by code 1 and placed in slot 0 by code 46; the constructors store their input argument
    * in register 9, not here.
    */
   public Object input;
   /**
    * Written only by codes 3 and 24.
    */
   public Object result;
   /**
    * Index of the next free slot; starts at 0.
    */
   private int stackTop;
   /**
    * Starts at -1, so codes 3 and 11 need code 2 to run first or they index -1 and throw
    * ArrayIndexOutOfBoundsException.
    */
   private int readPos;
   public int frameSize;

   public int execute(int instruction) {
     switch(instruction) {
      case 1:
         this.objStack[this.stackTop++] = this.input;
         return 0;
      case 2:
         // Example: with stackTop 5 and frameSize 3, both stackTop and readPos become 2, and codes
         // 3 and 11 then read slots 2, 3, 4 in order.
         this.stackTop -= this.frameSize;
         this.readPos = this.stackTop;
         return 0;
      case 3:
         this.result = this.objStack[this.readPos];
         // The read slot is cleared so the stack keeps no reference to the value now held in
         // result.
         this.objStack[this.readPos++] = null;
         return 0;
      case 4:
         this.intStack[this.stackTop++] = this.frameSize;
         return 0;
      case 5:
        {
           // Swaps the top object into register 12 and puts register 9 in its place; depth is
           // unchanged.
           int a = this.stackTop - 1;
         Object v11 = this.objStack[a];
         this.objStack[a] = null;
         this.objStack[12] = v11;
         this.objStack[a] = this.objStack[9];
         return 0;
        }case 6:
         this.condFlag = this.intStack[--this.stackTop];
         return 0;
      case 7:
         this.objStack[this.stackTop++] = this.objStack[10];
         return 0;
      case 8:
         this.objStack[this.stackTop++] = this.objStack[9];
         return 0;
      case 9:
        {
           // Pops the top object into register 10.
           int a = --this.stackTop;
         Object v11 = this.objStack[a];
         this.objStack[a] = null;
         this.objStack[10] = v11;
         return 0;
        }case 10:
         this.intStack[this.stackTop++] = 2;
         return 0;
      case 11:
         this.condFlag = this.intStack[this.readPos++];
         return 0;
      case 12:
         // The index is evaluated before the right side, so with stackTop 3 slot 3 gets slot 2's
         // object and stackTop becomes 4: a duplicate of the top.
         this.objStack[this.stackTop] = this.objStack[this.stackTop++ - 1];
         return 0;
      case 13:
        {
           int a = this.stackTop - 1;
         Object v11 = this.objStack[a];
         this.objStack[a] = null;
         this.objStack[11] = v11;
         // Zeroes the int half of that slot, then pushes register 10 above it.
         this.intStack[a] = 0;
         this.objStack[this.stackTop++] = this.objStack[10];
         return 0;
        }case 14:
         this.objStack[this.stackTop++] = null;
         return 0;
      case 15:
         this.objStack[this.stackTop++] = null;
         this.objStack[this.stackTop++] = this.objStack[9];
         return 0;
      case 16:
         this.intStack[this.stackTop++] = 3;
         return 0;
      case 17:
        {
           // Expects the array at top-3, the int index at top-2 and the value at top-1. Example:
           // with stackTop 6, slots 3, 4 and 5 are consumed and stackTop ends at 4, with register
           // 11 left in slot 3. A non-array object throws ClassCastException.
           int top = this.stackTop;
           int a = top - 3;
           this.stackTop = a;
         Object arr = this.objStack[a];
         this.objStack[a] = null;
         Object[] array = (Object[]) arr;
         int idx = this.intStack[top - 2];
         Object v = this.objStack[top - 1];
         this.objStack[top - 1] = null;
         array[idx] = v;
         this.stackTop = top - 2;
         this.objStack[a] = this.objStack[11];
         return 0;
        }case 18:
         this.intStack[this.stackTop++] = 1;
         return 0;
      case 19:
         this.objStack[this.stackTop++] = null;
         this.objStack[this.stackTop++] = null;
         return 0;
      case 20:
         this.objStack[this.stackTop++] = this.objStack[10];
         this.objStack[this.stackTop++] = this.objStack[9];
         return 0;
      case 21:
        {
           int top = this.stackTop;
           int a = top - 2;
           this.stackTop = a;
         Object v1 = this.objStack[a];
         this.objStack[a] = null;
         Object v2 = this.objStack[top - 1];
         this.objStack[top - 1] = null;
         // Compares by reference, not equals: condFlag is 1 only when both popped slots hold the
         // same object or are both null.
         this.condFlag = v1 != v2 ? 0 : 1;
         return 0;
        }case 22:
         this.objStack[this.stackTop] = this.objStack[this.stackTop++ - 1];
         this.objStack[this.stackTop++] = this.objStack[12];
         return 0;
      case 23:
         this.objStack[this.stackTop++] = this.objStack[12];
         return 0;
      case 24:
         // Copies and clears the top slot without lowering stackTop.
         this.result = this.objStack[this.stackTop - 1];
         this.objStack[this.stackTop - 1] = null;
         return 0;
      case 25:
        {
           int a = --this.stackTop;
         Object v11 = this.objStack[a];
         this.objStack[a] = null;
         this.objStack[11] = v11;
         return 0;
        }case 26:
         this.objStack[--this.stackTop] = null;
         return 0;
      case 27:
        {
           // Net effect: slot stackTop and register 11 both end null; stackTop is unchanged.
           int tmp = this.stackTop;
         this.objStack[tmp] = null;
         Object v10 = this.objStack[tmp];
         this.objStack[tmp] = null;
         this.objStack[11] = v10;
         return 0;
        }case 28:
         this.objStack[this.stackTop++] = this.objStack[11];
         return 0;
      case 29:
        {
           // Example: ints 17 and 5 at slots 1 and 2 with stackTop 3 leave 2 in slot 1, clear slot
           // 1's object and end with stackTop 1.
           int b = --this.stackTop;
         this.intStack[b - 1] %= this.intStack[b];
         this.objStack[--this.stackTop] = null;
         return 0;
        }case 30:
        {
           int t = this.stackTop++;
         this.intStack[t] = 2;
         this.intStack[this.stackTop++] = 2;
         return 0;
        }case 31:
        {
           int cnt = --this.stackTop;
         // Java's % takes the dividend's sign, so -7 and 2 give -1.
         this.intStack[cnt - 1] %= this.intStack[cnt];
         return 0;
        }case 32:
         this.intStack[this.stackTop++] = 35;
         return 0;
      case 33:
        {
           int b = --this.stackTop;
         // Adds the top int into the one below, then pushes a copy of the sum: ints 4 and 6 at
         // slots 0 and 1 become 10 and 10, with stackTop still 2.
         this.intStack[b - 1] += this.intStack[b];
         this.intStack[b] = this.intStack[this.stackTop++ - 1];
         return 0;
        }case 34:
        {
           int tmp = this.stackTop;
         // 128 goes into the free slot only as a scratch divisor, so the top int becomes its value
         // mod 128 and stackTop does not move; code 35 does the same with 2.
         this.intStack[tmp] = 128;
         this.intStack[tmp - 1] %= this.intStack[tmp];
         return 0;
        }case 35:
        {
           int tmp = this.stackTop;
         this.intStack[tmp] = 2;
         this.intStack[tmp - 1] %= this.intStack[tmp];
         return 0;
        }case 36:
         this.condFlag = (this.intStack[--this.stackTop] != 0) ? 0 : 1;
         return 0;
      case 37:
        {
           int a = --this.stackTop;
         Object v11 = this.objStack[a];
         this.objStack[a] = null;
         this.objStack[12] = v11;
         return 0;
        }case 38:
         this.intStack[this.stackTop++] = 97;
         return 0;
      case 39:
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 40:
        {
           int divisor = --this.stackTop;
         // Integer division truncates toward zero and throws ArithmeticException when the divisor
         // is 0.
         this.intStack[divisor - 1] /= this.intStack[divisor];
         this.objStack[--this.stackTop] = null;
         return 0;
        }case 41:
         this.intStack[this.stackTop++] = 105;
         return 0;
      case 42:
         this.intStack[this.stackTop++] = 75;
         return 0;
      case 43:
         this.intStack[this.stackTop++] = 84;
         return 0;
      case 44:
         this.intStack[this.stackTop++] = 85;
         return 0;
      case 45:
         this.intStack[this.stackTop++] = 49;
         return 0;
      case 46:
        {
           // Clears every slot below stackTop; registers 9 to 12 are cleared too if stackTop was
           // above 9, then the stack restarts with input as its one entry.
           int i = this.stackTop - 1;
         for (; i >= 0; i--) {
         this.objStack[i] = null;
        }
         this.stackTop = 1;
         this.objStack[0] = this.input;
         return 0;
        }case 47:
        {
           int depth = this.stackTop;
         this.objStack[depth] = this.objStack[depth - 1];
         Object v10 = this.objStack[depth];
         this.objStack[depth] = null;
         this.objStack[11] = v10;
         return 0;
        }case 48:
         break;
      case 49:
         this.intStack[this.stackTop++] = 117;
         break;
      case 50:
        {
           int b = --this.stackTop;
         this.intStack[b - 1] += this.intStack[b];
         return 0;
        }case 51:
        {
           // Keeps the top int and pushes its value mod 128: 300 becomes 300 and 44.
           int top = this.stackTop++;
         this.intStack[top] = this.intStack[top - 1];
         this.intStack[this.stackTop++] = 128;
         this.intStack[top] %= this.intStack[--this.stackTop];
         return 0;
        }case 52:
         this.intStack[this.stackTop++] = 14;
         return 0;
      case 53:
         this.intStack[this.stackTop++] = 33;
         return 0;
      case 54:
        {
           int tmp = this.stackTop++;
         this.objStack[tmp] = this.objStack[9];
         this.objStack[this.stackTop++] = this.objStack[10];
         return 0;
        }case 55:
        {
           int t = this.stackTop;
         this.intStack[t] = 87;
         // Adds 87 to the top int through the scratch slot above it; stackTop is unchanged.
         this.intStack[t - 1] += this.intStack[t];
         return 0;
        }case 56:
         this.condFlag = (this.intStack[--this.stackTop] == 0) ? 0 : 1;
         return 0;
      case 57:
        {
           int top = this.stackTop++;
         this.intStack[top] = 61;
         this.intStack[this.stackTop++] = 0;
         this.intStack[top] /= this.intStack[--this.stackTop];
         return 0;
        }case 58:
         this.intStack[this.stackTop++] = 59;
         return 0;
      case 59:
         this.intStack[this.stackTop++] = 19;
         return 0;
      case 60:
        {
           // Net effect is one pushed int holding 2 % 2, which is 0.
           int top = this.stackTop++;
         this.intStack[top] = 2;
         this.intStack[this.stackTop++] = 2;
         this.intStack[top] %= this.intStack[--this.stackTop];
         return 0;
        }case 61:
        {
           int tmp = this.stackTop++;
         // Duplicates the top int.
         this.intStack[tmp] = this.intStack[tmp - 1];
         return 0;
        }case 62:
         this.intStack[this.stackTop++] = 0;
         return 0;
      default:
         // Code 0 also ends here and returns 0, the same value a handled code returns.
         return instruction;
     }
     return 0;
   }





   /**
    * Preloads registers 9, 10 and 11.
    */
   public StackInterpreter(Object input, Object s1, Object s2) {
     this.objStack[9] = input;
     this.objStack[10] = s1;
     this.objStack[11] = s2;
     this.stackTop = 0;
     this.readPos = -1;
   }



   /**
    * Leaves register 11 null until code 13, 25 or 47 sets it.
    */
   public StackInterpreter(Object input, Object s) {
     this.objStack[9] = input;
     this.objStack[10] = s;
     this.stackTop = 0;
     this.readPos = -1;
   }
}
