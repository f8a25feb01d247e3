/*
 * Runs a small stack machine one opcode at a time: a caller sets operand and input, calls execute
 * repeatedly, and reads results from compareResult and output. Values live in parallel nine-slot
 * arrays, one per primitive type plus one for objects, and all of them share a single stackTop
 * index. A slot number therefore means the same depth in every array, and each opcode decides
 * which array it reads or writes. The constructor arguments sit in object slots 7 and 8, and
 * several opcodes push copies of them. frameBase, set by opcode 3, lets opcodes 4 and 8 read a
 * dropped block of slots from the bottom up.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

/**
 * Holds the machine state; none of the fields are synchronized, so each instance is driven by one
 * caller at a time.
 */
public class KernelCrashReportingFallbackSdkSentry {
   /**
    * Set by the test and read opcodes 8, 18, 22, 31, 41 and 57, and left unchanged by every other
    * opcode.
    */
   public int compareResult;
   /**
    * Set by opcodes 4 and 11 to an object taken off the stack; it keeps its value until one of
    * those opcodes runs again.
    */
   public Object output;
   /**
    * Read by opcode 3 as a count of slots to drop and by opcode 13 as an int to push, so the
    * caller sets it before issuing either.
    */
   public int operand;
   /**
    * Pushed by opcode 1 and placed in slot 0 by opcode 25; the constructors do not assign this
    * field, because their parameters named input go to slots 7 and 8.
    */
   public Object input;
   public float scratchFloat2;
   public long cycles;
   public long timestamp;
   public double doubleValue;
   public double scratchDouble;
   public float scratchFloat;


// Constructors
public KernelCrashReportingFallbackSdkSentry(Object object, Object input) {
    // Slots 7 and 8 sit above the working stack, which starts empty at 0; any object push made at
    // depth 7 or 8 would overwrite them.
    this.objectStack[7] = object;
    this.objectStack[8] = input;
    this.stackTop = 0;
    // -1 marks "no frame yet": opcodes 4 and 8 index with frameBase, so one of them run before
    // opcode 3 reads index -1 and throws ArrayIndexOutOfBoundsException.
    this.frameBase = -1;
}
/**
 * Fills only slot 7, so opcodes that read slot 8 see null until opcode 58 stores a value there.
 */
public KernelCrashReportingFallbackSdkSentry(Object input) {
    this.objectStack[7] = input;
    this.stackTop = 0;
    this.frameBase = -1;
}

   /**
    * All typed arrays have nine slots, so a push at stackTop 9 throws
    * ArrayIndexOutOfBoundsException.
    */
   private final float[] floatStack = new float[9];
   private final long[] longStack = new long[9];
   private final Object[] objectStack = new Object[9];
   private final int[] intStack = new int[9];
   private int frameBase;
   private int stackTop;
   private final double[] doubleStack = new double[9];


	// Runs a single stack-machine instruction; returns 0 when handled, otherwise the unknown opcode.
	public int execute(int opcode){

        // Opcode 0 reaches the default branch and also returns 0, so the caller cannot tell it
        // apart from a handled opcode.
        switch (opcode) {
            case 1:
                objectStack[stackTop++]= input;
                return 0;
            case 2:
                objectStack[stackTop++]= objectStack[8];
                return 0;
            case 3:
                // Drops operand slots without clearing them, and the frame starts at the new top;
                // for example, stackTop 5 and operand 3 give stackTop 2 and frameBase 2, so slots
                // 2, 3 and 4 can still be read in push order.
                stackTop-= operand;
                frameBase= stackTop;
                return 0;
            case 4: {
                    Object[] objects = objectStack;
                    // Reads from the frame instead of the top and then advances frameBase, nulling
                    // each slot so the dropped object is not held twice.
                    int index = frameBase++;
                    Object value = objects[index];
                    objectStack[index] = null;
                    output= value;
                return 0;
            }
            case 5:
                objectStack[stackTop++]= objectStack[7];
                return 0;
            case 6: {
                    Object[] objects = objectStack;
                    int index = stackTop++;
                    // Duplicates the top object; with an empty stack this reads index -1.
                    objects[index]= objectStack[index - 1];
                return 0;
            }
            case 7: {
                    int[] ints = intStack;
                    int top = stackTop;
                    Object value = objectStack[top - 1];
                    objectStack[top - 1] = null;
                    // Replaces the top object with the length of its byte array, written into the
                    // same slot of intStack; a non-byte[] value throws ClassCastException and null
                    // throws NullPointerException.
                    ints[top - 1]= ((byte[]) value).length;
                return 0;
            }
            case 8:
                // Like opcode 4, this reads the frame slot and moves frameBase up one, but it
                // reads the int array and does not clear the slot.
                compareResult= intStack[frameBase++];
                return 0;
            case 9: {
                    int[] ints = intStack;
                    int index = stackTop++;
                    ints[index]= 2;
                    index = stackTop++;
                    ints[index]= 2;
                    // Net effect is one push of 2 % 2, so stackTop grows by one and the new top is
                    // 0.
                    index = --stackTop;
                    ints[index - 1] %= ints[index];
                return 0;
            }
            case 10:
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            case 11: {
                    Object[] objects = objectStack;
                    int top = stackTop;
                    Object value = objects[top - 1];
                    objects[top - 1] = null;
                    // Unlike opcode 10, stackTop is not lowered, so the cleared slot stays counted
                    // on the stack.
                    output= value;
                return 0;
            }
            case 12:
                return 0;
            default:
                return opcode;
            case 13:
                intStack[stackTop++]= operand;
                return 0;
            case 14: {
                    int[] ints = intStack;
                    int index = stackTop++;
                    // Adds 69 to the top and then duplicates it; for example, a top of 10 becomes
                    // 79, 79.
                    ints[index]= 69;
                    index = --stackTop;
                    ints[index - 1] += ints[index];
                    index = stackTop++;
                    ints[index]= ints[index - 1];
                return 0;
            }
            case 15:
                intStack[stackTop++]= 128;
                return 0;
            case 16: {
                    int[] ints = intStack;
                    int top = stackTop;
                    int index = --stackTop;
                    // Pops the divisor and leaves the remainder in the slot below it; for example,
                    // 7, 3 becomes 1.
                    ints[top - 2] %= ints[index];
                return 0;
            }
            case 17:
                intStack[stackTop++]= 2;
                return 0;
            case 18: {
                int value = intStack[--stackTop];
                // Logical NOT of the popped int: 0 gives 1, and any other value gives 0.
                compareResult= value != 0 ? 0 : 1;
                return 0;
            }
            case 19: {
                    Object[] objects = objectStack;
                    int index = stackTop++;
                    // Pushes two references to the same slot-8 object.
                    objects[index]= objectStack[8];
                    index = stackTop++;
                    objects[index]= objects[index - 1];
                return 0;
            }
            case 20:
                objectStack[stackTop++]= null;
                return 0;
            case 21: {
                    int[] ints = intStack;
                    int top = stackTop;
                    Object value = objectStack[top - 1];
                    objectStack[top - 1] = null;
                    // The int[] length is written to slot top-1, and the following pop then lowers
                    // stackTop past that slot, so the net effect is that the array is removed.
                    ints[top - 1]= ((int[]) value).length;
                    objectStack[--stackTop] = null;
                return 0;
            }
            case 22: {
                int value = intStack[--stackTop];
                compareResult= value;
                return 0;
            }
            case 23:
                intStack[stackTop++]= 1;
                return 0;
            case 24:
                intStack[stackTop++]= 0;
                return 0;
            case 25: {
                int index = stackTop - 1;

                // Clears every live object slot from the top down before resetting to a
                // one-element stack that holds input.
                while(index >= 0) {
                    objectStack[index] = null;
                    --index;
                }

                stackTop = 1;
                objectStack[0]= input;
                return 0;
            }
            case 26: {
                    Object[] objects = objectStack;
                    int index = stackTop++;
                    // Pushes null, null and then the slot-7 object, three slots in all.
                    objects[index] = null;
                    index = stackTop++;
                    objects[index] = null;
                    index = stackTop++;
                    objects[index]= objectStack[7];
                return 0;
            }
            case 27: {
                    int[] ints = intStack;
                    int index = stackTop++;
                    ints[index]= 3;
                // The 3 and the null land on consecutive slots, because the int push already
                // advanced the shared index.
                objectStack[stackTop++] = null;
                return 0;
            }
            case 28: {
                    int[] ints = intStack;
                    int top = stackTop;
                    int index = --stackTop;
                    // The remainder lands in slot top-2, and the object pop below then lowers
                    // stackTop to that slot, so both operands are dropped.
                    ints[top - 2] %= ints[index];
                objectStack[--stackTop] = null;
                return 0;
            }
            case 29:
                intStack[stackTop++]= 115;
                return 0;
            case 30: {
                    int[] ints = intStack;
                    int top = stackTop;
                    int index = --stackTop;
                    // Adds the top two, duplicates the sum and pushes 128; for example, 100, 30
                    // becomes 130, 130, 128, and a following opcode 16 would leave 130 % 128 = 2.
                    ints[top - 2] += ints[index];
                    index = stackTop++;
                    ints[index]= ints[index - 1];
                    index = stackTop++;
                    ints[index]= 128;
                return 0;
            }
            case 31: {
                int value = intStack[--stackTop];
                // The reverse of opcode 18: a popped 0 gives 0, and any other value gives 1.
                compareResult= value == 0 ? 0 : 1;
                return 0;
            }
            case 32: {
                    int[] ints = intStack;
                    int index = stackTop++;
                    ints[index]= 34;
                    index = stackTop++;
                    ints[index]= 0;
                    index = --stackTop;
                    ints[index - 1] /= ints[index];
                return 0;
            }
            case 33:
                intStack[stackTop++]= 49;
                return 0;
            case 34:
                intStack[stackTop++]= 56;
                return 0;
            case 35: {
                    int[] ints = intStack;
                    int index = stackTop++;
                    ints[index]= 2;
                    index = stackTop++;
                    ints[index]= 2;
                return 0;
            }
            case 36: {
                    int[] ints = intStack;
                    int index = stackTop++;
                    ints[index]= 91;
                    index = --stackTop;
                    ints[index - 1] += ints[index];
                    index = stackTop++;
                    ints[index]= ints[index - 1];
                return 0;
            }
            case 37: {
                    int[] ints = intStack;
                    int index = stackTop++;
                    // Reduces the top in place modulo 128; for example, 200 becomes 72.
                    ints[index]= 128;
                    index = --stackTop;
                    ints[index - 1] %= ints[index];
                return 0;
            }
            case 38:
                intStack[stackTop++]= 81;
                return 0;
            case 39: {
                    int[] ints = intStack;
                    int index = stackTop++;
                    ints[index]= 0;
                    index = --stackTop;
                    ints[index - 1] /= ints[index];
                    objectStack[--stackTop] = null;
                return 0;
            }
            case 40:
                intStack[stackTop++]= 125;
                return 0;
            case 41:
                // Peeks at the top int without popping it, unlike opcode 22.
                compareResult= intStack[stackTop - 1];
                return 0;
            case 42:
                intStack[stackTop++]= 83;
                return 0;
            case 43: {
                    int[] ints = intStack;
                    int index = stackTop++;
                    ints[index]= 2;
                    index = --stackTop;
                    // Reduces the top in place modulo 2, leaving 0 or 1 for a non-negative value.
                    ints[index - 1] %= ints[index];
                return 0;
            }
            case 44: {
                    Object[] objects = objectStack;
                    int index = stackTop++;
                    // Pushes slot 7 and then slot 8, so slot 8's object ends on top.
                    objects[index]= objectStack[7];
                    index = stackTop++;
                    objects[index]= objectStack[8];
                return 0;
            }
            case 45: {
                    int[] ints = intStack;
                    int top = stackTop;
                    int index = --stackTop;
                    // Adds the top two and duplicates the sum; for example, 4, 5 becomes 9, 9.
                    ints[top - 2] += ints[index];
                    index = stackTop++;
                    ints[index]= ints[index - 1];
                return 0;
            }
            case 46:
                intStack[stackTop++]= 55;
                return 0;
            case 47:
                intStack[stackTop++]= 0;
                return 0;
            case 48: {
                    int[] ints = intStack;
                    int top = stackTop;
                    int index = --stackTop;
                    ints[top - 2] /= ints[index];
                    objectStack[--stackTop] = null;
                return 0;
            }
            case 49:
                intStack[stackTop++]= 95;
                return 0;
            case 50: {
                    int[] ints = intStack;
                    int top = stackTop;
                    int index = --stackTop;
                    // Adds the top two and keeps only the sum; for example, 4, 5 becomes 9.
                    ints[top - 2] += ints[index];
                return 0;
            }
            case 51:
                // The array index stackTop is evaluated before stackTop++ runs on the right, so
                // slot s receives slot s-1, which duplicates the top int.
                intStack[stackTop]= intStack[stackTop++ - 1];
                return 0;
            case 52: {
                    int[] ints = intStack;
                    int index = stackTop++;
                    ints[index]= 32;
                    index = stackTop++;
                    ints[index]= 0;
                    index = --stackTop;
                    ints[index - 1] /= ints[index];
                return 0;
            }
            case 53:
                intStack[stackTop++]= 5;
                return 0;
            case 54:
                intStack[stackTop++]= 26;
                return 0;
            case 55:
                intStack[stackTop++]= 117;
                return 0;
            case 56: {
                    int[] ints = intStack;
                    int index = stackTop++;
                    ints[index]= 75;
                    index = --stackTop;
                    ints[index - 1] += ints[index];
                    index = stackTop++;
                    ints[index]= ints[index - 1];
                return 0;
            }
            case 57: {
                int index = --stackTop;
                Object value = objectStack[index];
                objectStack[index] = null;
                // Pops an object and reports 0 for null or 1 for any other value.
                compareResult= value == null ? 0 : 1;
                return 0;
            }
            case 58: {
                int index = --stackTop;
                Object value = objectStack[index];
                objectStack[index] = null;
                // Moves the popped object into slot 8 for later use by opcodes 2, 19 and 44, and
                // then pushes slot 7 in its place.
                objectStack[8]= value;
                objectStack[stackTop++]= objectStack[7];
                return 0;
            }
            case 59: {
                    int[] ints = intStack;
                    int index = stackTop++;
                    ints[index]= 2;
                    index = --stackTop;
                    // Takes the top modulo 2, and the object pop then lowers stackTop onto that
                    // slot, so the net effect removes one slot.
                    ints[index - 1] %= ints[index];
                    objectStack[--stackTop] = null;
                return 0;
            }
            case 60: {
                    int[] ints = intStack;
                    int index = stackTop++;
                    ints[index]= 61;
                    index = --stackTop;
                    ints[index - 1] += ints[index];
                    index = stackTop++;
                    ints[index]= ints[index - 1];
                return 0;
            }
            case 61: {
                    int[] ints = intStack;
                    int index = stackTop++;
                    // Pushes two 5s, the same pattern as opcode 35 with a different constant.
                    ints[index]= 5;
                    index = stackTop++;
                    ints[index]= 5;
                return 0;
            }
            case 62:
                intStack[stackTop++]= 73;
                return 0;
            case 63:
                intStack[stackTop++]= 20;
                return 0;
            case 64: {
                    int[] ints = intStack;
                    int index = stackTop++;
                    ints[index]= 0;
                    index = --stackTop;
                    ints[index - 1] /= ints[index];
                return 0;
            }
            case 65:
                intStack[stackTop++]= 79;
                return 0;
            case 66:
                intStack[stackTop++]= 16;
                return 0;
            case 67: {
                    int[] ints = intStack;
                    int index = stackTop++;
                    ints[index]= 95;
                    index = --stackTop;
                    ints[index - 1] += ints[index];
                    index = stackTop++;
                    ints[index]= ints[index - 1];
                return 0;
            }
            case 68: {
                    int[] ints = intStack;
                    int index = stackTop++;
                    ints[index]= 34;
                    index = stackTop++;
                    ints[index]= 0;
                return 0;
            }
            case 69:
                intStack[stackTop++]= 18;
                return 0;
            case 70: {
                    int[] ints = intStack;
                    int index = stackTop++;
                    ints[index]= 9;
                    index = --stackTop;
                    ints[index - 1] += ints[index];
                    index = stackTop++;
                    ints[index]= ints[index - 1];
                return 0;
            }
            case 71: {
                    int[] ints = intStack;
                    int index = stackTop++;
                    ints[index]= 31;
                    index = --stackTop;
                    ints[index - 1] += ints[index];
                    index = stackTop++;
                    ints[index]= ints[index - 1];
                return 0;
            }
            case 72: {
                    int[] ints = intStack;
                    int index = stackTop++;
                    ints[index]= 15;
                    index = --stackTop;
                    ints[index - 1] += ints[index];
                    index = stackTop++;
                    ints[index]= ints[index - 1];
                return 0;
            }
            case 73: {
                // Adds 13 to the top in place with no duplicate; for example, 10 becomes 23.
                intStack[stackTop++]= 13;
                int index = --stackTop;
                intStack[index - 1] += intStack[index];
                return 0;
            }
            case 74: {
                    int[] ints = intStack;
                    int index = stackTop++;
                    // Pushes top % 128 while keeping the original value beneath it; for example,
                    // 200 becomes 200, 72.
                    ints[index]= ints[index - 1];
                    index = stackTop++;
                    ints[index]= 128;
                    index = --stackTop;
                    ints[index - 1] %= ints[index];
                return 0;
            }
            case 75: {
                // Pushes null onto the object side and then runs opcode 21's array-length step on
                // that new top, without the pop.
                objectStack[stackTop++]= null;
                    int[] ints = intStack;
                    int top = stackTop;
                    Object value = objectStack[stackTop - 1];
                    objectStack[stackTop - 1] = null;
                    ints[top - 1]= ((int[]) value).length;
                return 0;
            }
            case 76:
                // Pushes the constant 96; opcodes 76 and 77 are plain constant pushes that behave
                // like opcodes 15 and 17.
                intStack[stackTop++]= 96;
                return 0;
            case 77:
                intStack[stackTop++]= 23;
                return 0;
        }
    }




}
