/*
 * Interprets small integer opcodes against five parallel 14-slot operand arrays (int, long, float,
 * double and reference) that share one top-of-stack index, so an int push and a reference push
 * occupy the same position. The constructor places two objects in reference slots 9 and 10.
 * Opcodes copy those and slots 11 to 13 onto the stack, or store popped references into 11 to 13.
 * Callers drive it by calling execute repeatedly and reading the public fields condition and
 * result that some opcodes set. Opcode 3 has to run before opcodes 4 and 10, since it sets the
 * read index they walk upward from.
 */
package io.weldaria.softpos.library;

public class CallbackStackMachine {
   public int argc;
   public float scratchFloat;
   public Object input;
   public int condition;
   public double scratchDouble;
   public long scratchLong;
   public Object result;
   public long longOperand;
   public double doubleValue;
   public float floatValue;
   /**
    * stackTop indexes all five arrays at once, so a push past index 13 throws
    * ArrayIndexOutOfBoundsException; reference slots 9 to 13 also serve as fixed storage, and a
    * push at index 9 or above writes into them.
    */
   private final int[] intStack =
      new int[14];
   private final long[] longStack =
      new long[14];
   private final float[] floatStack =
      new float[14];
   private final double[] doubleStack =
      new double[14];
   private final Object[] refStack =
      new Object[14];
   /**
    * Index of the next free slot, shared by all five arrays.
    */
   private int stackTop;
   /**
    * Start of the argument window set by opcode 3; opcodes 4 and 10 consume it upward.
    */
   private int readIndex;
   // Runs one opcode on the operand stacks; returns 0 when handled, otherwise the opcode itself.
   public int execute(int pc) {
      switch(pc) {
      case 1:
         refStack[stackTop++] = refStack[10];
         break;
      case 2:
         refStack[stackTop++] = input;
         break;
      case 3:
         // Drops argc entries and marks where they began, so opcodes 4 and 10 later read them in
         // push order; with stackTop 5 and argc 2, both become 3.
         stackTop -= argc;
         readIndex = stackTop;
         break;
      case 4:
         // The argument now sits above stackTop, so clearing it here drops the stack's reference
         // once result holds the object.
         result = refStack[readIndex++]; refStack[readIndex-1] = null;
         break;
      case 5:
         longStack[stackTop++] = longOperand;
         break;
      case 6:
         intStack[stackTop++] = 38;
         break;
      case 7:
         longStack[stackTop++] = 0L;
         break;
      case 8:
      {
         // Compares the two top longs and leaves -1, 0 or 1.
         stackTop--;
         long left = longStack[stackTop-1];
         long right = longStack[stackTop];
         // The result lands in the int array at the lower slot; left 3 and right 7 give -1.
         intStack[stackTop-1] = (left < right ? -1 : (left == right ? 0 : 1));
         break;
      }
      case 9:
         // Pops the top int and subtracts it from the one below, so 10 then 4 leaves 6.
         intStack[stackTop-2] -= intStack[--stackTop];
         break;
      case 10:
         // Reads the next argument as an int without changing stackTop.
         condition = intStack[readIndex++];
         break;
      case 11:
         intStack[stackTop++] = 0;
         intStack[stackTop++] = 0;
         intStack[stackTop++] = 0;
         break;
      case 12:
        refStack[stackTop++] = null;
        break;
      case 13:
         intStack[stackTop++] = 31;
         break;
      case 14:{
         refStack[--stackTop] = null;
         break;
      }
      case 15:
         refStack[stackTop++] = refStack[9];
         break;
      case 16:
         intStack[stackTop++] = 36;
         break;
      case 17:
         intStack[stackTop++] = argc;
         break;
      case 18:// shifts the top value right by 16, then subtracts it from the one below
         // The free slot at stackTop holds the shift count as scratch; 100 under 0x30000 gives 100
         // - 3 = 97 and one entry fewer.
         intStack[stackTop] = 16;
         intStack[stackTop-1] = (intStack[stackTop-1] >> intStack[stackTop]);
         intStack[stackTop-2] = intStack[stackTop-2] - intStack[(stackTop--)-1];
         break;
      case 19:
         refStack[stackTop++] = null;
         refStack[stackTop++] = refStack[9];
         break;
      case 20:
          intStack[stackTop++] = 1;
          break;
      case 21:
          refStack[stackTop] = refStack[stackTop-1];
          // The top is copied into the free slot, then moved into slot 11 and the copy cleared, so
          // the top stays pushed while slot 11 holds the same object.
          var value = refStack[stackTop]; refStack[stackTop] = null; refStack[11] = value;
          break;
      // Pops an int and sets condition to 1 for nonzero, 0 for zero.
      case 22: condition = intStack[--stackTop] != 0 ? 1 : 0; break;
      case 23:
          refStack[stackTop++] = refStack[11];
          break;
      case 24:
          refStack[stackTop] = refStack[stackTop-1];
          value = refStack[stackTop]; refStack[stackTop] = null; refStack[12] = value;
          break;
      case 25:
          stackTop--;
          value = refStack[stackTop]; refStack[stackTop] = null;
          condition = (value != null) ? 1 : 0;
          break;
      case 26:
          refStack[stackTop++] = refStack[12];
          break;
      case 27:
          // Inverse of opcode 22: zero gives 1, nonzero gives 0.
          condition = intStack[--stackTop] != 0 ? 0 : 1;
          break;
      case 28:
          intStack[stackTop++] = 0;
          break;
      case 29:
          intStack[stackTop++] = 40;
          break;
      case 30:
          // Adds 20 to the top int in place, using the free slot as scratch, so depth is
          // unchanged.
          intStack[stackTop] = 20;
          intStack[stackTop-1] = intStack[stackTop-1] + intStack[stackTop];
          break;
      case 31:
          // Shifts the top right by 6, pops it and adds it below; 5 under 128 gives 5 + 2 = 7.
          intStack[stackTop] = 6;
          intStack[stackTop-1] = (intStack[stackTop-1] >> intStack[stackTop]);
          intStack[stackTop-2] = intStack[stackTop-2] + intStack[(stackTop--)-1];
          break;
      case 32:
          refStack[stackTop++] = refStack[12];
          intStack[stackTop++] = 0;
          break;
      case 33:
          intStack[stackTop++] = 0;
          intStack[stackTop++] = 0;
          break;
      case 34:
          intStack[stackTop++] = 0;
          refStack[stackTop++] = null;
          refStack[stackTop++] = null;
          break;
      case 35:
          intStack[stackTop++] = 31;
          refStack[stackTop++] = null;
          break;
      case 36:
          // Pops the reference into slot 11, unlike opcode 21, which keeps it on the stack.
          value = refStack[--stackTop]; refStack[stackTop] = null; refStack[11] = value;
          break;
      case 37:
          value = refStack[--stackTop]; refStack[stackTop] = null; refStack[12] = value;
          break;
      case 38:
          refStack[stackTop] = refStack[stackTop-1];
          stackTop++;
          break;
      case 39:
          value = refStack[--stackTop]; refStack[stackTop] = null; refStack[13] = value;
          break;
      case 40:
          refStack[stackTop++] = refStack[13];
          break;
      case 41:
          intStack[stackTop++] = 0x52;
          intStack[stackTop++] = 0x30;
          break;
      case 42:
          refStack[--stackTop] = null;
          refStack[stackTop++] = refStack[9];
          break;
      case 43:
          intStack[stackTop++] = 33;
          break;
      case 44:
          intStack[stackTop++] = 48;
          break;
      case 45:
          intStack[stackTop++] = 2;
          intStack[stackTop++] = 2;
          // Two pushes and one pop net one new entry, holding 2 % 2 = 0.
          intStack[stackTop-2] = intStack[stackTop-2] % intStack[(stackTop--)-1];
          break;
      case 46:
          intStack[stackTop++] = 25;
          break;
      case 47:
          // Keeps depth, replacing both entries with their sum; 3 and 4 become 7 and 7.
          intStack[stackTop-2] = intStack[stackTop-2] + intStack[stackTop-1];
          intStack[stackTop-1] = intStack[stackTop-2];
          break;
      case 48:
          // Java remainder keeps the dividend's sign, so -130 gives -2 while 130 gives 2.
          intStack[stackTop] = 128;
          intStack[stackTop-1] = (intStack[stackTop-1] % intStack[stackTop]);
          break;
      case 49:
          intStack[stackTop++] = 2;
          break;
      case 50:
          // Pops the divisor and leaves the remainder below; 17 over 5 gives 2.
          intStack[stackTop-2] = intStack[stackTop-2] % intStack[(stackTop--)-1];
          break;
      case 51:
          intStack[stackTop++] = 0x33;
          break;
      case 52:
          intStack[stackTop-2] = intStack[stackTop-2] + intStack[(stackTop--)-1];
          break;
      case 53:
          intStack[stackTop] = intStack[stackTop-1];
          stackTop++;
          break;
      case 54:
          intStack[stackTop] = 2;
          intStack[stackTop-1] = (intStack[stackTop-1] % intStack[stackTop]);
          break;
      case 55:
          // Takes the top reference as result without lowering stackTop, unlike opcode 4, which
          // reads from the argument window.
          result = refStack[stackTop-1]; refStack[stackTop-1] = null;
          break;
      case 56:
          intStack[stackTop++] = 0x62;
          intStack[stackTop++] = 0;
          intStack[stackTop-2] = intStack[stackTop-2] / intStack[(stackTop--)-1];
          break;
      // Pops an int into condition as it is, unlike opcodes 22 and 27, which reduce it to 0 or 1.
      case 57: condition = intStack[--stackTop]; break;
      case 58:
          intStack[stackTop++] = 20;
          break;
      case 59:
          intStack[stackTop++] = 43;
          break;
      case 60:
          intStack[stackTop++] = 0x5d;
          break;
      case 61:
          intStack[stackTop++] = 41;
          break;
      case 62:// clears the reference stack and leaves only the input on it
          for (int i = stackTop - 1; i >= 0; --i) refStack[i] = null;
          stackTop = 1; refStack[0] = input;
          break;
      case 63:
          intStack[stackTop++] = 30;
          break;
      case 64:
          intStack[stackTop] = 2;
          intStack[stackTop-1] = (intStack[stackTop-1] % intStack[stackTop]);
          // The remainder is written before the pop, so it sits in the slot just above the new
          // top.
          refStack[--stackTop] = null;
          break;
      case 65:
          break;
      case 66:
          intStack[stackTop++] = 0x3b;
          break;
      case 67:
          intStack[stackTop-2] = intStack[stackTop-2] + intStack[stackTop-1];
          intStack[stackTop-1] = intStack[stackTop-2];
          // Same as opcode 47, then pushes 128 on top.
          intStack[stackTop++] = 128;
          break;
      default:
          // Unhandled opcodes change no state and come back as they were, which the caller sees as
          // a nonzero return.
          return pc;
      }
      return 0;
   }
   public CallbackStackMachine(Object first, Object second) {
      // Slot 10 is read by opcode 1 and slot 9 by opcodes 15, 19 and 42; readIndex stays -1 until
      // opcode 3 sets it.
      refStack[9] = first;
      refStack[10] = second;
      stackTop = 0; readIndex = -1;
  }
}
