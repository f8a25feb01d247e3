package io.weldaria.softpos.trustsdk;

/**
 * The constructor arguments sit in object slots 5 to 7, which opcodes 3, 8, 11, 40 and 46 push
 * without removing.
 */
public class accesscheckGCMLocationSetting {
   public int result;
   public Object accumulator;
   public int operand;
   public long spareLong;
   public double spareDouble;
   public float spareFloatA;
   public float spareFloatB;
   public long spareLongB;
   public double spareDoubleB;
   public Object input;
   private final int[] intStack = new int[8];
   private final long[] longStack = new long[8];
   private final float[] floatStack = new float[8];
   private final double[] doubleStack = new double[8];
   private final Object[] objectStack = new Object[8];
   /**
    * One index serves all five typed stacks, so an int push also advances the object slot at the
    * same index. Pushes past index 7 throw, and pushes into slots 5 to 7 overwrite the constructor
    * arguments.
    */
   private int stackTop;
   /**
    * Starts at -1, so opcodes 5 and 10 throw until opcode 4 has set it.
    */
   private int auxTop;

   // Runs one stack-machine instruction; returns 0 when handled, otherwise the unknown opcode.
   public int execute(int opcode) {
      switch(opcode) {
      case 1:
         this.objectStack[this.stackTop++] = this.input;
         break;
      case 2: {
         --this.stackTop;
         Object[] objects = this.objectStack;
         int index = this.stackTop;
         Object value = objects[index];
         objects[index] = null;
         // Pops into slot 7, replacing the third constructor argument that opcodes 11 and 40 later
         // push.
         objects[7] = value;
         break;
      }
      case 3: {
         Object[] objects = this.objectStack;
         int index = this.stackTop++;
         int source = 5;
         objects[index] = objects[source];
         break;
      }
      case 4:
         // Drops operand entries and marks them for in-order reads by opcodes 5 and 10. With
         // stackTop 4 and operand 2, stackTop becomes 2, and the next reads take slot 2, then slot
         // 3.
         this.stackTop -= this.operand;
         this.auxTop = this.stackTop;
         break;
      case 5: {
         Object[] objects = this.objectStack;
         int index = this.auxTop++;
         Object value = objects[index];
         objects[index] = null;
         this.accumulator = value;
         break;
      }
      case 6:
         this.intStack[this.stackTop++] = this.operand;
         break;
      case 7: {
         --this.stackTop;
         int[] ints = this.intStack;
         int index = this.stackTop;
         this.result = ints[index];
         break;
      }
      case 8: {
         Object[] objects = this.objectStack;
         int index = this.stackTop++;
         int source = 6;
         objects[index] = objects[source];
         break;
      }
      case 9:
         this.intStack[this.stackTop++] = 1;
         break;
      case 10: {
         int[] ints = this.intStack;
         int index = this.auxTop++;
         this.result = ints[index];
         break;
      }
      case 11: {
         Object[] objects = this.objectStack;
         int index = this.stackTop++;
         int source = 7;
         objects[index] = objects[source];
         break;
      }
      case 12: {
         this.stackTop -= 2;
         Object[] objects = this.objectStack;
         int index = this.stackTop;
         Object first = objects[index];
         objects[index] = null;
         Object second = objects[this.stackTop + 1];
         objects[this.stackTop + 1] = null;
         // Compares references, not equals().
         this.result = first == second ? 1 : 0;
         break;
      }
      case 13: {
         Object[] objects = this.objectStack;
         // Reads the top without lowering stackTop, so the slot is nulled but still counted.
         int index = this.stackTop - 1;
         Object value = objects[index];
         objects[index] = null;
         this.accumulator = value;
         break;
      }
      case 14:
         this.intStack[this.stackTop++] = 2;
         break;
      case 15: {
         int[] ints = this.intStack;
         int index = this.stackTop++;
         ints[index] = 2;
         this.stackTop = index;
         // Replaces the top with its remainder by 2, so 7 becomes 1.
         ints[this.stackTop - 1] = ints[this.stackTop - 1] % ints[this.stackTop];
         break;
      }
      case 16:
         --this.stackTop;
         this.objectStack[this.stackTop] = null;
         break;
      case 17: {
         int[] ints = this.intStack;
         int index = this.stackTop++;
         ints[index] = 2;
         this.stackTop = index;
         ints[this.stackTop - 1] = ints[this.stackTop - 1] % ints[this.stackTop];
         // The remainder is dropped too, along with the object slot sharing its index.
         --this.stackTop;
         this.objectStack[this.stackTop] = null;
         break;
      }
      case 18:
         break;
      case 19:
         this.intStack[this.stackTop++] = 85;
         break;
      case 20: {
         int[] ints = this.intStack;
         --this.stackTop;
         // Adds the top two, duplicates the sum and pushes 128, so [3, 4] becomes [7, 7, 128].
         ints[this.stackTop - 1] = ints[this.stackTop - 1] + ints[this.stackTop];
         ++this.stackTop;
         ints[this.stackTop - 1] = ints[this.stackTop - 2];
         ints[this.stackTop++] = 128;
         break;
      }
      case 21: {
         int[] ints = this.intStack;
         --this.stackTop;
         // Java's % keeps the dividend's sign, so -5 % 2 leaves -1, not 1.
         ints[this.stackTop - 1] = ints[this.stackTop - 1] % ints[this.stackTop];
         break;
      }
      case 22:
         --this.stackTop;
         // A nonzero value gives 1, and zero gives 0.
         this.result = this.intStack[this.stackTop] == 0 ? 0 : 1;
         break;
      case 23: {
         int[] ints = this.intStack;
         int index = this.stackTop++;
         ints[index] = 15;
         this.stackTop = index;
         ints[this.stackTop - 1] = ints[this.stackTop - 1] + ints[this.stackTop];
         break;
      }
      case 24: {
         int[] ints = this.intStack;
         int index = this.stackTop++;
         // Duplicates the top and reduces the copy modulo 128, so [300] becomes [300, 44].
         ints[index] = ints[index - 1];
         ints[this.stackTop++] = 128;
         --this.stackTop;
         ints[index] %= ints[this.stackTop];
         break;
      }
      case 25: {
         Object[] objects = this.objectStack;
         int index = this.stackTop++;
         objects[index] = null;
         int[] ints = this.intStack;
         Object value = objects[index];
         objects[index] = null;
         ints[index] = ((int[])value).length;
         --this.stackTop;
         objects[this.stackTop] = null;
         break;
      }
      case 26:
         this.intStack[this.stackTop++] = 83;
         break;
      case 27: {
         int[] ints = this.intStack;
         --this.stackTop;
         ints[this.stackTop - 1] = ints[this.stackTop - 1] + ints[this.stackTop];
         break;
      }
      case 28: {
         int[] ints = this.intStack;
         int index = this.stackTop++;
         ints[index] = ints[index - 1];
         break;
      }
      case 29: {
         int[] ints = this.intStack;
         int index = this.stackTop++;
         ints[index] = 128;
         this.stackTop = index;
         ints[this.stackTop - 1] = ints[this.stackTop - 1] % ints[this.stackTop];
         break;
      }
      case 30:
         this.intStack[this.stackTop++] = 21;
         break;
      case 31:
         this.intStack[this.stackTop++] = 40;
         break;
      case 32:
         this.intStack[this.stackTop++] = 12;
         break;
      case 33:
         this.intStack[this.stackTop++] = 73;
         break;
      case 34: {
         // Clears only slots below stackTop. Slots at or above it, including stored arguments,
         // survive the reset.
         for (int index = this.stackTop - 1; index >= 0; --index) {
            this.objectStack[index] = null;
         }
         this.stackTop = 1;
         this.objectStack[0] = this.input;
         break;
      }
      case 35: {
         int[] ints = this.intStack;
         int index = this.stackTop++;
         ints[index] = 2;
         ints[this.stackTop++] = 2;
         --this.stackTop;
         // The pushed 2 is reduced by a second 2, so the net effect is a single push of 0.
         ints[index] %= ints[this.stackTop];
         break;
      }
      case 36:
         this.intStack[this.stackTop++] = 113;
         break;
      case 37:
         --this.stackTop;
         // Inverse of opcode 22: zero gives 1, and any other value gives 0.
         this.result = this.intStack[this.stackTop] != 0 ? 0 : 1;
         break;
      case 38: {
         int[] ints = this.intStack;
         int index = this.stackTop++;
         ints[index] = 72;
         ints[this.stackTop++] = 0;
         --this.stackTop;
         ints[index] /= ints[this.stackTop];
         break;
      }
      case 39:
         this.intStack[this.stackTop++] = 0;
         break;
      case 40: {
         Object[] objects = this.objectStack;
         int index = this.stackTop++;
         objects[index] = objects[6];
         objects[this.stackTop++] = objects[7];
         break;
      }
      case 41: {
         int[] ints = this.intStack;
         ints[this.stackTop++] = 2;
         ints[this.stackTop++] = 2;
         break;
      }
      case 42: {
         int[] ints = this.intStack;
         --this.stackTop;
         ints[this.stackTop - 1] = ints[this.stackTop - 1] % ints[this.stackTop];
         // The remainder just stored is dropped, and the object slot at that index is cleared.
         --this.stackTop;
         this.objectStack[this.stackTop] = null;
         break;
      }
      case 43:
         this.intStack[this.stackTop++] = 57;
         break;
      case 44: {
         int[] ints = this.intStack;
         int index = this.stackTop++;
         ints[index] = ints[index - 1];
         ints[this.stackTop++] = 128;
         break;
      }
      case 45: {
         int[] ints = this.intStack;
         int index = this.stackTop++;
         ints[index] = 97;
         this.stackTop = index;
         ints[this.stackTop - 1] = ints[this.stackTop - 1] + ints[this.stackTop];
         break;
      }
      case 46: {
         Object[] objects = this.objectStack;
         int index = this.stackTop++;
         objects[index] = objects[5];
         objects[this.stackTop++] = objects[6];
         break;
      }
      case 47:
         this.intStack[this.stackTop++] = 59;
         break;
      case 48: {
         int[] ints = this.intStack;
         --this.stackTop;
         ints[this.stackTop - 1] = ints[this.stackTop - 1] + ints[this.stackTop];
         ++this.stackTop;
         // Adds, then duplicates the sum, so [3, 4] becomes [7, 7].
         ints[this.stackTop - 1] = ints[this.stackTop - 2];
         break;
      }
      case 49: {
         Object[] objects = this.objectStack;
         int index = this.stackTop++;
         objects[index] = null;
         int[] ints = this.intStack;
         Object value = objects[index];
         objects[index] = null;
         ints[index] = ((int[])value).length;
         break;
      }
      case 50:
         this.intStack[this.stackTop++] = 9;
         break;
      case 51:
         this.intStack[this.stackTop++] = 66;
         break;
      default:
         // An unknown opcode 0 also returns 0, so a 0 result alone does not show that an opcode
         // was handled.
         return opcode;
      }

      return 0;
   }

   public accesscheckGCMLocationSetting(Object first, Object second, Object third) {
      this.objectStack[5] = first;
      this.objectStack[6] = second;
      this.objectStack[7] = third;
      this.stackTop = 0;
      this.auxTop = -1;
   }

   /**
    * Slot 7 stays null here, so opcodes 11 and 40 push null for it.
    */
   public accesscheckGCMLocationSetting(Object first, Object second) {
      this.objectStack[5] = first;
      this.objectStack[6] = second;
      this.stackTop = 0;
      this.auxTop = -1;
   }
}
