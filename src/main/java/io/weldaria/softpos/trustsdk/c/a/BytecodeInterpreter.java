/*
 * Carries out one stack-machine step per call to execute, chosen by the opcode, and keeps all
 * machine state in the instance between calls. A caller runs a program by calling execute
 * repeatedly, setting the public input fields beforehand and reading condition, result and the
 * typed result fields between calls. The five parallel arrays give each index one slot that can
 * hold an int, long, float, double or reference, and the type of the value decides which array
 * holds it. The constructors seed locals at slot 12 and above, and opcode 3 has to run before any
 * of the result-reading opcodes 4, 11, 74 and 189.
 */
package io.weldaria.softpos.trustsdk.c.a;

/**
 * Stack machine that runs one opcode per call of {@link #execute(int)}. All typed stacks share one
 * stack pointer; slots from 12 up hold the constructor arguments.
 */
public class BytecodeInterpreter {
   /**
    * Pushed by opcode 2 and installed at slot 0 by opcode 109. No constructor assigns it, so it
    * stays null until something sets the field.
    */
   public Object contextObject;
   /**
    * Branch flag read by the caller. Opcodes 37, 44, 99 and 326 set it to 0 or 1. Opcodes 11, 106
    * and 133 copy an int unchanged, so it can hold any int value.
    */
   public int condition;
   /**
    * Number of slots that opcode 3 drops from the top. Opcode 12 pushes it as an int. No
    * constructor sets it, so it is 0 until assigned.
    */
   public int frameOffset;
   /**
    * Opcodes 8, 259 and 163 push longInput, doubleInput and floatInput. Each copies the field's
    * current value into its slot, so a later change to the field does not alter a value already on
    * the stack.
    */
   public long longInput;
   public double doubleInput;
   public float floatInput;
   /**
    * Opcode 74 writes longResult and opcode 189 writes floatResult, each from the slot at
    * resultIndex. Both depend on opcode 3 having set resultIndex first.
    */
   public long longResult;
   public double doubleResult;
   public float floatResult;
   /**
    * Set by opcode 4 from the dropped frame and by opcode 31 from the current top. Each of these
    * nulls the source slot after copying, so only this field keeps the reference.
    */
   public Object result;
   /**
    * Index of the next free slot, shared by all five arrays. A push writes at stackTop and then
    * increments it. A pop decrements first and then reads, so the top value always sits at
    * stackTop - 1.
    */
   private int stackTop;
   /**
    * Each array has 24 slots, indexes 0 to 23. Locals start at slot 12, so an operand stack that
    * grows to 12 entries writes over the first local. A push at index 24 throws
    * ArrayIndexOutOfBoundsException.
    */
   private final int[] intStack = new int[24];
   private final long[] longStack = new long[24];
   private final float[] floatStack = new float[24];
   private final double[] doubleStack = new double[24];
   private final Object[] objectStack = new Object[24];
   /**
    * Read cursor into a dropped frame. The constructors start it at -1 and opcode 3 sets it. Each
    * read opcode (4, 11, 74, 189) takes its slot and then advances it by one.
    */
   private int resultIndex;

   // Returns 0 for a handled opcode, otherwise the opcode itself.
   public int execute(int opcode) {
      // The temporaries top, index, value, other and array are scratch space for a single case and
      // carry nothing between calls. All persistent state lives in the fields.
      int top;
      int index;
      Object value;
      Object other;
      Object[] array;
      // Cases address slots relative to stackTop. Because the arrays are parallel, a comparison
      // that writes intStack[top - 1] changes that slot from a long, float or double into an int
      // without moving any data. Stale primitives above the top are left in place, while popped
      // reference slots are mostly nulled so the arrays stop keeping those objects reachable.
      switch(opcode) {
      // Opcodes 1, 5, 19, 92, 114 and 139 push a copy of reference local 13, 14, 15, 12, 16 or 17.
      // The local keeps its value, so the same object is then reachable from two slots.
      case 1:
         this.objectStack[this.stackTop++] = this.objectStack[13];
         return 0;
      // Pushes contextObject as it is at this moment. If nothing has assigned the field, the
      // pushed reference is null.
      case 2:
         this.objectStack[this.stackTop++] = this.contextObject;
         return 0;
      // Lowers stackTop by frameOffset and points resultIndex at the first dropped slot, so the
      // read opcodes then walk the dropped values upward. Example: stackTop 5 with frameOffset 2
      // gives stackTop 3 and resultIndex 3; opcode 4 then reads object slot 3 and opcode 11 reads
      // int slot 4. A frameOffset larger than stackTop makes both values negative, and the next
      // access throws.
      case 3:
         this.resultIndex = this.stackTop -= this.frameOffset;
         return 0;
      // Moves the reference into result and nulls the slot so the dropped frame no longer holds
      // it. The increment lets the next read opcode take the following slot. While resultIndex is
      // still -1 from a constructor, this throws ArrayIndexOutOfBoundsException.
      case 4:
         this.result = this.objectStack[this.resultIndex];
         this.objectStack[this.resultIndex++] = null;
         return 0;
      case 5:
         this.objectStack[this.stackTop++] = this.objectStack[14];
         return 0;
      // Duplicates the top reference. The left-hand index is evaluated before stackTop++ runs, so
      // with stackTop 4 this copies slot 3 into slot 4 and leaves stackTop at 5.
      case 6:
         this.objectStack[this.stackTop] = this.objectStack[this.stackTop++ - 1];
         return 0;
      // Pops the top reference into local 13 and pushes int 2 into the freed slot. Depth is
      // unchanged; only the type held at that slot changes.
      case 7:
         value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.objectStack[13] = value;
         this.intStack[this.stackTop++] = 2;
         return 0;
      case 8:
         this.longStack[this.stackTop++] = this.longInput;
         return 0;
      // Compares the top long with 0 the way lcmp does, then adds the -1, 0 or 1 to the int
      // beneath it. With int 5 under long -7, the comparison gives -1 and the stack ends one slot
      // lower holding 4.
      case 9:
         this.longStack[this.stackTop++] = 0L;
         top = --this.stackTop;
         this.intStack[top - 1] = this.longStack[top - 1] < this.longStack[top]?-1:(this.longStack[top - 1] == this.longStack[top]?0:1);
         this.stackTop = --top;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      // Opcodes such as this one, 18, 34, 36, 38 and 40 push one constant int into the next slot
      // and return.
      case 10:
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 11:
         this.condition = this.intStack[this.resultIndex++];
         return 0;
      // Pushes frameOffset as an int, so a program can work with the same count that opcode 3 will
      // drop.
      case 12:
         this.intStack[this.stackTop++] = this.frameOffset;
         return 0;
      case 13:
         this.intStack[this.stackTop++] = -1;
         this.intStack[this.stackTop++] = 0;
         return 0;
      // Replaces the top long with its sign as an int in the same slot, leaving depth unchanged.
      // For example, long 0 gives 0 and long 9 gives 1.
      case 14:
         this.longStack[this.stackTop++] = 0L;
         top = --this.stackTop;
         this.intStack[top - 1] = this.longStack[top - 1] < this.longStack[top]?-1:(this.longStack[top - 1] == this.longStack[top]?0:1);
         return 0;
      // Subtracts the top int from the one beneath and pops once. Overflow wraps:
      // Integer.MIN_VALUE - 1 yields Integer.MAX_VALUE.
      case 15:
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         return 0;
      // Keeps the low 16 bits of the top int as an unsigned value, as a char cast does. For
      // example, -1 becomes 65535 and 70000 becomes 4464.
      case 16:
         this.intStack[this.stackTop - 1] = (char)this.intStack[this.stackTop - 1];
         return 0;
      // Copies the top reference into local 15 without popping it. The copy passes through the
      // free slot above the top, which is nulled again so no reference remains above stackTop.
      // Opcodes 192, 209 and 342 do the same for locals 17, 18 and 14.
      case 17:
         top = this.stackTop;
         this.objectStack[top] = this.objectStack[top - 1];
         value = this.objectStack[top];
         this.objectStack[top] = null;
         this.objectStack[15] = value;
         return 0;
      case 18:
         this.intStack[this.stackTop++] = 256;
         return 0;
      case 19:
         this.objectStack[this.stackTop++] = this.objectStack[15];
         return 0;
      // Pops into local 15 and pushes local 12 in its place. Opcodes 23, 24, 113, 214, 218, 262
      // and 274 have the same pop-store-push shape: they store into locals 13, 14, 15, 16, 13, 14
      // and 17 and push locals 12, 15, 14, 13, 17, 13 and 16.
      case 20:
         value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.objectStack[15] = value;
         this.objectStack[this.stackTop++] = this.objectStack[12];
         return 0;
      // Pops the top reference into local 16. Opcodes 25, 91, 134 and 302 store into locals 15,
      // 13, 17 and 14 the same way.
      case 21:
         value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.objectStack[16] = value;
         return 0;
      // Inserts local 16 beneath the top reference by pushing it and then swapping it with the old
      // top. With [A] on top, this leaves [L16, A] and depth one higher.
      case 22:
         top = this.stackTop++;
         this.objectStack[top] = this.objectStack[16];
         value = this.objectStack[top];
         this.objectStack[top] = null;
         other = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         this.objectStack[top] = other;
         this.objectStack[top - 1] = value;
         return 0;
      case 23:
         value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.objectStack[13] = value;
         this.objectStack[this.stackTop++] = this.objectStack[12];
         return 0;
      case 24:
         value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.objectStack[14] = value;
         this.objectStack[this.stackTop++] = this.objectStack[15];
         return 0;
      case 25:
         value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.objectStack[15] = value;
         return 0;
      case 26:
         this.objectStack[this.stackTop++] = this.objectStack[12];
         this.objectStack[this.stackTop++] = this.objectStack[15];
         return 0;
      case 27:
         this.objectStack[this.stackTop++] = this.objectStack[15];
         this.objectStack[this.stackTop++] = this.objectStack[14];
         return 0;
      // Stores the top reference into local 16 and leaves it on the stack. The slot is nulled and
      // then refilled, so the net effect is a copy.
      case 28:
         value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.objectStack[16] = value;
         this.objectStack[this.stackTop++] = value;
         return 0;
      // Writes 2 into each of the next two int slots, then keeps only the first one, holding 2 %
      // 2. The net effect is a push of int 0, with depth up by one.
      case 29:
         top = this.stackTop;
         this.intStack[top] = 2;
         this.intStack[top + 1] = 2;
         this.stackTop = top + 1;
         this.intStack[top] %= this.intStack[top + 1];
         return 0;
      case 30:
         this.objectStack[--this.stackTop] = null;
         return 0;
      // Moves the top reference into result but does not change stackTop. The slot still counts
      // toward depth and now holds null.
      case 31:
         value = this.objectStack[this.stackTop - 1];
         this.objectStack[this.stackTop - 1] = null;
         this.result = value;
         return 0;
      // Does nothing. Like case 33, it leaves the switch through break and reaches the final
      // return 0.
      case 32:
         break;
      // Adds 103 to the top int and pushes a copy of the sum, so 5 becomes 108, 108.
      case 33:
         this.intStack[this.stackTop++] = 103;
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = this.intStack[top - 1];
         break;
      case 34:
         this.intStack[this.stackTop++] = 128;
         return 0;
      // Takes the remainder of the two top ints and keeps the dividend's sign, as Java % does: -7
      // % 3 is -1. A zero divisor throws ArithmeticException.
      case 35:
         top = --this.stackTop;
         this.intStack[top - 1] %= this.intStack[top];
         return 0;
      case 36:
         this.intStack[this.stackTop++] = 2;
         return 0;
      // Pops an int and sets condition to 1 when it was zero, 0 otherwise. Opcode 99 sets the
      // opposite, opcode 106 copies the popped int as is, and opcode 133 copies the top int
      // without popping it.
      case 37:
         this.condition = this.intStack[--this.stackTop] != 0?0:1;
         return 0;
      case 38:
         this.intStack[this.stackTop++] = 15;
         return 0;
      // With [a, b] on top, pushes 16, shifts b right arithmetically and subtracts, giving a - (b
      // >> 16). Example: a 10 and b 196608 give 10 - 3 = 7, one slot lower.
      case 39:
         this.intStack[this.stackTop++] = 16;
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
         this.stackTop = --top;
         this.intStack[top - 1] -= this.intStack[top];
         return 0;
      case 40:
         this.intStack[this.stackTop++] = 3;
         return 0;
      case 41:
         this.intStack[this.stackTop++] = 0;
         this.intStack[this.stackTop++] = 0;
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 42:
         this.intStack[this.stackTop++] = 16;
         return 0;
      // Shifts the second int right arithmetically by the top int. Java uses only the low five
      // bits of the distance, so a distance of 33 shifts by 1.
      case 43:
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
         return 0;
      // Pops a reference and sets condition to 1 for non-null, 0 for null. Opcode 326 gives the
      // inverse.
      case 44:
         value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.condition = value != null?1:0;
         return 0;
      // Swaps the top two references and drops the new top, so [A, B] becomes [B]. The lower
      // reference is removed and the upper one slides down into its slot.
      case 45:
         top = this.stackTop;
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         other = this.objectStack[top - 2];
         this.objectStack[top - 2] = null;
         this.objectStack[top - 1] = other;
         this.objectStack[top - 2] = value;
         this.objectStack[this.stackTop = top - 1] = null;
         return 0;
      case 46:
         this.intStack[this.stackTop++] = 1;
         return 0;
      // Copies the top reference below the one beneath it and then swaps the upper pair, so [A, B]
      // becomes [B, B, A]. It then pushes int 0 into the next slot, so depth grows by two. Opcodes
      // 193 and 220 do the same with 1 and 2, and opcode 82 does only the rearrangement.
      case 47:
         top = this.stackTop;
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         this.objectStack[top] = value;
         other = this.objectStack[top - 2];
         this.objectStack[top - 2] = null;
         this.objectStack[top - 1] = other;
         this.objectStack[top - 2] = value;
         value = this.objectStack[top];
         this.objectStack[top] = null;
         other = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         this.objectStack[top] = other;
         this.objectStack[top - 1] = value;
         this.intStack[top + 1] = 0;
         this.stackTop = top + 2;
         return 0;
      // Expects [array, value, index] with the int index on top. It swaps the value and index
      // slots, pops all three, and stores value at array[index]. A non-Object[] array throws
      // ClassCastException, a null array NullPointerException, a bad index
      // ArrayIndexOutOfBoundsException, and a value the array's runtime type cannot hold
      // ArrayStoreException. stackTop is already lowered by three when any of these is thrown.
      case 48:
         top = this.stackTop;
         value = this.objectStack[top - 2];
         this.objectStack[top - 2] = null;
         this.objectStack[top - 1] = value;
         this.intStack[top - 2] = this.intStack[top - 1];
         this.stackTop = top - 3;
         value = this.objectStack[top - 3];
         this.objectStack[top - 3] = null;
         array = (Object[])value;
         index = this.intStack[top - 2];
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         array[index] = value;
         return 0;
      case 49:
         this.intStack[this.stackTop++] = 23;
         return 0;
      case 50:
         this.intStack[this.stackTop++] = 48;
         this.intStack[this.stackTop++] = 0;
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 51:
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      case 52:
         this.intStack[this.stackTop++] = 155;
         return 0;
      case 53:
         this.intStack[this.stackTop++] = 1;
         this.intStack[this.stackTop++] = 9;
         return 0;
      case 54:
         this.intStack[this.stackTop++] = 16;
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
         this.stackTop = --top;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      case 55:
         this.intStack[this.stackTop++] = 8;
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
         return 0;
      case 56:
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[this.stackTop++] = 121;
         return 0;
      case 57:
         // Narrows the top int to a signed 16-bit value, so 40000 becomes -25536, and then pushes
         // -43.
         this.intStack[this.stackTop - 1] = (short)this.intStack[this.stackTop - 1];
         this.intStack[this.stackTop++] = -43;
         return 0;
      case 58:
         this.intStack[this.stackTop++] = 0;
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 59:
         this.intStack[this.stackTop++] = 48;
         this.intStack[this.stackTop++] = 0;
         return 0;
      // Shifts right and then narrows to a signed byte. For example, 496 >> 4 is 31 and stays 31,
      // while 3840 >> 4 is 240 and becomes -16.
      case 60:
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
         this.intStack[top - 1] = (byte)this.intStack[top - 1];
         return 0;
      // Duplicates the top reference and places int 0 above the copy, so depth grows by two.
      // Opcode 79 places 1 instead.
      case 61:
         top = this.stackTop;
         this.objectStack[top] = this.objectStack[top - 1];
         this.intStack[top + 1] = 0;
         this.stackTop = top + 2;
         return 0;
      // Stores into an array laid out as [array, index, value], with the int index in the middle
      // slot. All three slots are popped, and the array and value reference slots are nulled.
      case 62:
         top = this.stackTop;
         this.stackTop = top - 3;
         value = this.objectStack[top - 3];
         this.objectStack[top - 3] = null;
         array = (Object[])value;
         index = this.intStack[top - 2];
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         array[index] = value;
         return 0;
      // Swaps the top two references without changing depth.
      case 63:
         top = this.stackTop;
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         other = this.objectStack[top - 2];
         this.objectStack[top - 2] = null;
         this.objectStack[top - 1] = other;
         this.objectStack[top - 2] = value;
         return 0;
      // Pushes null and swaps it under the old top, so [A] becomes [null, A] with depth one
      // higher.
      case 64:
         top = this.stackTop++;
         this.objectStack[top] = null;
         value = this.objectStack[top];
         this.objectStack[top] = null;
         other = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         this.objectStack[top] = other;
         this.objectStack[top - 1] = value;
         return 0;
      case 65:
         this.objectStack[this.stackTop++] = null;
         this.objectStack[this.stackTop++] = null;
         return 0;
      // Turns [A, B] into [B, A, B]: the top reference is copied below the one beneath it, and
      // depth grows by one.
      case 66:
         top = this.stackTop++;
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         this.objectStack[top] = value;
         other = this.objectStack[top - 2];
         this.objectStack[top - 2] = null;
         this.objectStack[top - 1] = other;
         this.objectStack[top - 2] = value;
         return 0;
      // Swaps the top two references and pushes int 1. Opcode 69 pushes 0 instead.
      case 67:
         top = this.stackTop;
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         other = this.objectStack[top - 2];
         this.objectStack[top - 2] = null;
         this.objectStack[top - 1] = other;
         this.objectStack[top - 2] = value;
         this.intStack[this.stackTop++] = 1;
         return 0;
      // Exchanges a reference in the second slot with an int on top. The reference moves up one
      // slot and the int moves down, with depth unchanged. This is the same exchange that begins
      // opcode 48.
      case 68:
         top = this.stackTop;
         value = this.objectStack[top - 2];
         this.objectStack[top - 2] = null;
         this.objectStack[top - 1] = value;
         this.intStack[top - 2] = this.intStack[top - 1];
         return 0;
      case 69:
         top = this.stackTop;
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         other = this.objectStack[top - 2];
         this.objectStack[top - 2] = null;
         this.objectStack[top - 1] = other;
         this.objectStack[top - 2] = value;
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 70:
         this.intStack[this.stackTop++] = 22;
         return 0;
      case 71:
         this.intStack[this.stackTop++] = 156;
         return 0;
      // With [a, b, c] on top, computes a - (b >> c) and leaves the result where a was, two slots
      // lower.
      case 72:
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
         this.stackTop = --top;
         this.intStack[top - 1] -= this.intStack[top];
         return 0;
      case 73:
         this.intStack[this.stackTop++] = 1;
         this.intStack[this.stackTop++] = 10;
         return 0;
      // Reads the next dropped slot as a long, as opcode 4 does for references, and advances
      // resultIndex.
      case 74:
         this.longResult = this.longStack[this.resultIndex++];
         return 0;
      // Pushes int 4 and then long 0. Each takes its own slot, so depth grows by two.
      case 75:
         this.intStack[this.stackTop++] = 4;
         this.longStack[this.stackTop++] = 0L;
         return 0;
      case 76:
         this.intStack[this.stackTop++] = 160;
         return 0;
      case 77:
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = 0;
         this.intStack[this.stackTop++] = 2;
         return 0;
      case 78:
         this.intStack[this.stackTop++] = 8;
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
         this.stackTop = --top;
         this.intStack[top - 1] -= this.intStack[top];
         return 0;
      case 79:
         top = this.stackTop;
         this.objectStack[top] = this.objectStack[top - 1];
         this.intStack[top + 1] = 1;
         this.stackTop = top + 2;
         return 0;
      // Turns [A, B, C] into [C, A, B, C]: the top reference is copied beneath the two references
      // under it, and depth grows by one.
      case 80:
         top = this.stackTop++;
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         this.objectStack[top] = value;
         other = this.objectStack[top - 2];
         this.objectStack[top - 2] = null;
         this.objectStack[top - 1] = other;
         other = this.objectStack[top - 3];
         this.objectStack[top - 3] = null;
         this.objectStack[top - 2] = other;
         this.objectStack[top - 3] = value;
         return 0;
      case 81:
         this.objectStack[this.stackTop++] = null;
         return 0;
      case 82:
         top = this.stackTop++;
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         this.objectStack[top] = value;
         other = this.objectStack[top - 2];
         this.objectStack[top - 2] = null;
         this.objectStack[top - 1] = other;
         this.objectStack[top - 2] = value;
         value = this.objectStack[top];
         this.objectStack[top] = null;
         other = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         this.objectStack[top] = other;
         this.objectStack[top - 1] = value;
         return 0;
      // Stores the top reference at index 1 of the array beneath it and pops both. The int 1 is
      // written into the slot the value vacates so the store reads it as the index. Opcode 240
      // does the same with index 0.
      case 83:
         top = this.stackTop;
         this.intStack[top] = 1;
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         this.objectStack[top] = value;
         this.intStack[top - 1] = this.intStack[top];
         this.stackTop = top - 2;
         value = this.objectStack[top - 2];
         this.objectStack[top - 2] = null;
         array = (Object[])value;
         index = this.intStack[top - 1];
         value = this.objectStack[top];
         this.objectStack[top] = null;
         array[index] = value;
         return 0;
      case 84:
         this.longStack[this.stackTop++] = 0L;
         return 0;
      case 85:
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = 156;
         return 0;
      case 86:
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[this.stackTop++] = 1;
         this.intStack[this.stackTop++] = 9;
         return 0;
      case 87:
         this.intStack[this.stackTop++] = 16;
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
         return 0;
      case 88:
         this.intStack[this.stackTop++] = 6;
         return 0;
      case 89:
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[this.stackTop++] = 158;
         return 0;
      case 90:
         this.intStack[this.stackTop++] = 1;
         this.intStack[this.stackTop++] = 2;
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 91:
         value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.objectStack[13] = value;
         return 0;
      case 92:
         this.objectStack[this.stackTop++] = this.objectStack[12];
         return 0;
      case 93:
         this.intStack[this.stackTop++] = 2;
         this.intStack[this.stackTop++] = 2;
         return 0;
      case 94:
         this.intStack[this.stackTop++] = 2;
         top = --this.stackTop;
         this.intStack[top - 1] %= this.intStack[top];
         return 0;
      case 95:
         this.intStack[this.stackTop++] = 33;
         return 0;
      // Adds the two top ints, pushes a copy of the sum, and then pushes 128. Depth grows by one
      // overall.
      case 96:
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = this.intStack[top - 1];
         this.intStack[this.stackTop++] = 128;
         return 0;
      case 97:
         this.intStack[this.stackTop++] = 85;
         return 0;
      case 98:
         this.intStack[this.stackTop++] = 19;
         return 0;
      case 99:
         this.condition = this.intStack[--this.stackTop] == 0?0:1;
         return 0;
      case 100:
         this.intStack[this.stackTop++] = 77;
         return 0;
      // With [a, b] on top, computes a + (b >>> 9). The logical shift fills with zeros, so a
      // negative b gives a large positive term: -512 >>> 9 is 8388607.
      case 101:
         this.intStack[this.stackTop++] = 9;
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >>> this.intStack[top];
         this.stackTop = --top;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      case 102:
         this.intStack[this.stackTop++] = 5;
         this.intStack[this.stackTop++] = 1;
         this.intStack[this.stackTop++] = 0;
         return 0;
      // Divides as integers, truncating toward zero: -7 / 2 is -3. A zero divisor throws
      // ArithmeticException, and Integer.MIN_VALUE / -1 wraps back to Integer.MIN_VALUE.
      case 103:
         top = --this.stackTop;
         this.intStack[top - 1] /= this.intStack[top];
         return 0;
      // Multiplies the top int by 71 and keeps the low 16 bits unsigned. For example, 1000 gives
      // 71000, which becomes 5464.
      case 104:
         this.intStack[this.stackTop++] = 71;
         top = --this.stackTop;
         this.intStack[top - 1] *= this.intStack[top];
         this.intStack[top - 1] = (char)this.intStack[top - 1];
         return 0;
      // Duplicates the top int and pushes 128 above the copy.
      case 105:
         top = this.stackTop;
         this.intStack[top] = this.intStack[top - 1];
         this.intStack[top + 1] = 128;
         this.stackTop = top + 2;
         return 0;
      case 106:
         // Pops the top int and copies it into condition unchanged, so the caller may see values
         // other than 0 and 1.
         this.condition = this.intStack[--this.stackTop];
         return 0;
      case 107:
         this.intStack[this.stackTop++] = 50;
         return 0;
      case 108:
         this.intStack[this.stackTop++] = 66;
         return 0;
      // Resets the operand stack. Every reference slot from stackTop - 1 down to 0 is nulled, and
      // contextObject becomes the only entry at slot 0. Locals from 12 upward survive as long as
      // stackTop is at most 12. The int, long, float and double arrays are not cleared.
      case 109:
         for(index = this.stackTop - 1; index >= 0; --index) {
            this.objectStack[index] = null;
         }

         this.objectStack[this.stackTop = 0] = this.contextObject;
         ++this.stackTop;
         return 0;
      case 110:
         this.objectStack[this.stackTop++] = this.objectStack[13];
         this.intStack[this.stackTop++] = 3;
         return 0;
      // With [a, b] on top, computes a >> b, then pushes int -1 and long 0. The net depth is one
      // higher.
      case 111:
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
         this.intStack[this.stackTop++] = -1;
         this.longStack[this.stackTop++] = 0L;
         return 0;
      case 112:
         this.intStack[this.stackTop++] = 31;
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      case 113:
         value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.objectStack[15] = value;
         this.objectStack[this.stackTop++] = this.objectStack[14];
         return 0;
      case 114:
         this.objectStack[this.stackTop++] = this.objectStack[16];
         return 0;
      // Pushes local 13 and then local 16 twice. The third slot is filled from the second after
      // stackTop has already moved past all three.
      case 115:
         top = this.stackTop;
         this.objectStack[top] = this.objectStack[13];
         this.objectStack[top + 1] = this.objectStack[16];
         this.stackTop = top + 3;
         this.objectStack[top + 2] = this.objectStack[top + 1];
         return 0;
      case 116:
         this.intStack[this.stackTop++] = 4;
         return 0;
      case 117:
         top = --this.stackTop;
         this.intStack[top - 1] *= this.intStack[top];
         return 0;
      // Nulls the top reference slot without popping it, so depth stays the same.
      case 118:
         this.objectStack[this.stackTop - 1] = null;
         return 0;
      // Fills three slots at once: null, int 16 and null.
      case 119:
         top = this.stackTop;
         this.objectStack[top] = null;
         this.intStack[top + 1] = 16;
         this.objectStack[top + 2] = null;
         this.stackTop = top + 3;
         return 0;
      case 120:
         top = --this.stackTop;
         this.intStack[top - 1] %= this.intStack[top];
         this.objectStack[--this.stackTop] = null;
         return 0;
      case 121:
         this.intStack[this.stackTop++] = 53;
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      // Turns [a] into [a, a % 128]. The 128 is written one slot past the new top and left there.
      // With a = 300 the new top is 44; with a = -5 it is -5.
      case 122:
         top = this.stackTop;
         this.intStack[top] = this.intStack[top - 1];
         this.intStack[top + 1] = 128;
         this.stackTop = top + 1;
         this.intStack[top] %= this.intStack[top + 1];
         return 0;
      case 123:
         this.intStack[this.stackTop++] = 101;
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      // Duplicates the top int.
      case 124:
         top = this.stackTop++;
         this.intStack[top] = this.intStack[top - 1];
         return 0;
      case 125:
         this.intStack[this.stackTop++] = 128;
         top = --this.stackTop;
         this.intStack[top - 1] %= this.intStack[top];
         return 0;
      case 126:
         this.objectStack[this.stackTop++] = this.objectStack[14];
         this.objectStack[this.stackTop++] = this.objectStack[15];
         return 0;
      // Pushes int local 16. Only the five-argument constructor sets it; otherwise it holds 0
      // unless stack growth has reached slot 16.
      case 127:
         this.intStack[this.stackTop++] = this.intStack[16];
         return 0;
      case 128:
         this.intStack[this.stackTop++] = 54;
         return 0;
      case 129:
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = 54;
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 130:
         this.intStack[this.stackTop++] = 20;
         return 0;
      case 131:
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = 6;
         return 0;
      case 132:
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
         this.stackTop = --top;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      case 133:
         this.condition = this.intStack[this.stackTop - 1];
         return 0;
      case 134:
         value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.objectStack[17] = value;
         return 0;
      case 135:
         this.intStack[this.stackTop++] = 44;
         return 0;
      case 136:
         this.intStack[this.stackTop++] = 48;
         return 0;
      case 137:
         this.intStack[this.stackTop++] = 8;
         return 0;
      // Adds the two top ints and keeps the low 16 bits unsigned, so 65535 + 1 becomes 0.
      case 138:
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[top - 1] = (char)this.intStack[top - 1];
         return 0;
      case 139:
         this.objectStack[this.stackTop++] = this.objectStack[17];
         return 0;
      case 140:
         this.objectStack[this.stackTop++] = this.objectStack[12];
         this.objectStack[this.stackTop++] = this.objectStack[13];
         return 0;
      // Pushes reference local 15 and then int local 16. These are separate arrays, so slot 15's
      // reference and slot 16's int do not overlap.
      case 141:
         this.objectStack[this.stackTop++] = this.objectStack[15];
         this.intStack[this.stackTop++] = this.intStack[16];
         return 0;
      case 142:
         this.intStack[this.stackTop++] = 51;
         return 0;
      case 143:
         this.intStack[this.stackTop++] = 24;
         return 0;
      case 144:
         this.intStack[this.stackTop++] = 152;
         return 0;
      // Replaces the top reference with int 1 at the same depth. Opcode 327 uses 0.
      case 145:
         this.objectStack[--this.stackTop] = null;
         this.intStack[this.stackTop++] = 1;
         return 0;
      case 146:
         this.intStack[this.stackTop++] = 42;
         return 0;
      case 147:
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[this.stackTop++] = 203;
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 148:
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = 28480;
         return 0;
      case 149:
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = 244;
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 150:
         this.intStack[this.stackTop++] = 57;
         return 0;
      case 151:
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = 286;
         return 0;
      case 152:
         this.intStack[this.stackTop++] = 34;
         return 0;
      // With [a, x, y], where x and y are longs, computes a plus the -1, 0 or 1 from comparing x
      // with y, then pushes 342.
      case 153:
         top = --this.stackTop;
         this.intStack[top - 1] = this.longStack[top - 1] < this.longStack[top]?-1:(this.longStack[top - 1] == this.longStack[top]?0:1);
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = 342;
         return 0;
      // With [a, x], where x is a long, computes a minus the comparison of x with 0L. For x = 5
      // and a = 3, the result is 2.
      case 154:
         this.longStack[this.stackTop++] = 0L;
         top = --this.stackTop;
         this.intStack[top - 1] = this.longStack[top - 1] < this.longStack[top]?-1:(this.longStack[top - 1] == this.longStack[top]?0:1);
         this.stackTop = --top;
         this.intStack[top - 1] -= this.intStack[top];
         return 0;
      case 155:
         this.intStack[this.stackTop++] = 40;
         return 0;
      case 156:
         this.intStack[this.stackTop++] = 379;
         return 0;
      case 157:
         this.intStack[this.stackTop++] = 28;
         this.longStack[this.stackTop++] = 0L;
         return 0;
      case 158:
         this.intStack[this.stackTop++] = 418;
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 159:
         this.intStack[this.stackTop++] = 24431;
         return 0;
      case 160:
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[top - 1] = (char)this.intStack[top - 1];
         return 0;
      case 161:
         this.intStack[this.stackTop++] = 445;
         return 0;
      case 162:
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = 465;
         return 0;
      case 163:
         this.floatStack[this.stackTop++] = this.floatInput;
         return 0;
      // Replaces the top float with an int from comparing it against 0.0F: greater gives 1, equal
      // gives 0, and anything else gives -1. -0.0F counts as equal because -0.0F == 0.0F is true,
      // and NaN gives -1 because both tests fail.
      case 164:
         this.floatStack[this.stackTop++] = 0.0F;
         top = --this.stackTop;
         this.intStack[top - 1] = this.floatStack[top - 1] > this.floatStack[top]?1:(this.floatStack[top - 1] == this.floatStack[top]?0:-1);
         return 0;
      case 165:
         this.intStack[this.stackTop++] = -1;
         return 0;
      // Compares the two top longs and leaves -1, 0 or 1 as an int, one slot lower.
      case 166:
         top = --this.stackTop;
         this.intStack[top - 1] = this.longStack[top - 1] < this.longStack[top]?-1:(this.longStack[top - 1] == this.longStack[top]?0:1);
         return 0;
      case 167:
         this.intStack[this.stackTop++] = 24;
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
         return 0;
      case 168:
         this.intStack[this.stackTop++] = 514;
         return 0;
      case 169:
         top = --this.stackTop;
         this.intStack[top - 1] = this.longStack[top - 1] < this.longStack[top]?-1:(this.longStack[top - 1] == this.longStack[top]?0:1);
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         return 0;
      case 170:
         this.intStack[this.stackTop++] = 59;
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      case 171:
         this.intStack[this.stackTop++] = 111;
         return 0;
      case 172:
         this.longStack[this.stackTop++] = 1L;
         return 0;
      case 173:
         top = --this.stackTop;
         this.intStack[top - 1] = this.longStack[top - 1] < this.longStack[top]?-1:(this.longStack[top - 1] == this.longStack[top]?0:1);
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = 29317;
         return 0;
      case 174:
         this.intStack[this.stackTop++] = 1;
         this.intStack[this.stackTop++] = 1;
         return 0;
      case 175:
         // Shifts by 40, which Java reduces to 40 & 31 = 8, so the result equals a right shift by
         // 8.
         this.intStack[this.stackTop++] = 40;
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
         return 0;
      case 176:
         this.intStack[this.stackTop++] = 63;
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      case 177:
         this.intStack[this.stackTop++] = 42;
         this.longStack[this.stackTop++] = 1L;
         return 0;
      case 178:
         this.intStack[this.stackTop++] = 6224;
         return 0;
      // Logical right shift that fills with zeros, unlike the arithmetic shift in opcode 43: -1
      // >>> 28 is 15.
      case 179:
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >>> this.intStack[top];
         return 0;
      case 180:
         this.intStack[this.stackTop++] = 6587;
         return 0;
      case 181:
         this.intStack[this.stackTop++] = 71;
         return 0;
      case 182:
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] << this.intStack[top];
         this.objectStack[--this.stackTop] = null;
         return 0;
      case 183:
         this.intStack[this.stackTop++] = 14;
         return 0;
      // Narrows the top int to a byte and adds it to the int beneath. For example, b = 200 becomes
      // -56, so a = 10 yields -46.
      case 184:
         this.intStack[this.stackTop - 1] = (byte)this.intStack[this.stackTop - 1];
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      case 185:
         this.intStack[this.stackTop++] = 156;
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 186:
         this.intStack[this.stackTop++] = 121;
         return 0;
      case 187:
         this.floatStack[this.stackTop++] = 0.0F;
         return 0;
      // With [a, x, y], where x and y are floats, computes a minus the comparison. If either value
      // is NaN, the comparison gives -1 and the result is a + 1.
      case 188:
         top = --this.stackTop;
         this.intStack[top - 1] = this.floatStack[top - 1] > this.floatStack[top]?1:(this.floatStack[top - 1] == this.floatStack[top]?0:-1);
         this.stackTop = --top;
         this.intStack[top - 1] -= this.intStack[top];
         return 0;
      // Reads the next dropped slot as a float into floatResult and advances resultIndex.
      case 189:
         this.floatResult = this.floatStack[this.resultIndex++];
         return 0;
      // Narrows the top int to a signed byte, so 255 becomes -1.
      case 190:
         this.intStack[this.stackTop - 1] = (byte)this.intStack[this.stackTop - 1];
         return 0;
      // Turns [A, B] into [B, null, A]: it swaps, pushes null, and swaps that null under the top.
      case 191:
         top = this.stackTop;
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         other = this.objectStack[top - 2];
         this.objectStack[top - 2] = null;
         this.objectStack[top - 1] = other;
         this.objectStack[top - 2] = value;
         this.stackTop = top + 1;
         this.objectStack[top] = null;
         value = this.objectStack[top];
         this.objectStack[top] = null;
         other = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         this.objectStack[top] = other;
         this.objectStack[top - 1] = value;
         return 0;
      case 192:
         top = this.stackTop;
         this.objectStack[top] = this.objectStack[top - 1];
         value = this.objectStack[top];
         this.objectStack[top] = null;
         this.objectStack[17] = value;
         return 0;
      case 193:
         top = this.stackTop;
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         this.objectStack[top] = value;
         other = this.objectStack[top - 2];
         this.objectStack[top - 2] = null;
         this.objectStack[top - 1] = other;
         this.objectStack[top - 2] = value;
         value = this.objectStack[top];
         this.objectStack[top] = null;
         other = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         this.objectStack[top] = other;
         this.objectStack[top - 1] = value;
         this.intStack[top + 1] = 1;
         this.stackTop = top + 2;
         return 0;
      // Expects [P, Q, array, value, index] and stores value at array[index] as opcode 48 does.
      // The emptied array slot then stays counted, and the three slots below are rearranged to [Q,
      // P, Q], leaving depth two lower than at entry.
      case 194:
         top = this.stackTop;
         value = this.objectStack[top - 2];
         this.objectStack[top - 2] = null;
         this.objectStack[top - 1] = value;
         this.intStack[top - 2] = this.intStack[top - 1];
         this.stackTop = top - 3;
         value = this.objectStack[top - 3];
         this.objectStack[top - 3] = null;
         array = (Object[])value;
         index = this.intStack[top - 2];
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         array[index] = value;
         this.stackTop = top - 2;
         value = this.objectStack[top - 4];
         this.objectStack[top - 4] = null;
         this.objectStack[top - 3] = value;
         other = this.objectStack[top - 5];
         this.objectStack[top - 5] = null;
         this.objectStack[top - 4] = other;
         this.objectStack[top - 5] = value;
         return 0;
      case 195:
         this.intStack[this.stackTop++] = 23;
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 196:
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[this.stackTop++] = 1;
         this.intStack[this.stackTop++] = 8;
         return 0;
      case 197:
         this.intStack[this.stackTop++] = 4;
         this.intStack[this.stackTop++] = 0;
         return 0;
      // Rotates [A, B, C] into [C, A, B] at unchanged depth. The extra slot used during the move
      // is nulled again at the end.
      case 198:
         top = this.stackTop;
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         this.objectStack[top] = value;
         other = this.objectStack[top - 2];
         this.objectStack[top - 2] = null;
         this.objectStack[top - 1] = other;
         other = this.objectStack[top - 3];
         this.objectStack[top - 3] = null;
         this.objectStack[top - 2] = other;
         this.objectStack[top - 3] = value;
         this.stackTop = top;
         this.objectStack[top] = null;
         return 0;
      case 199:
         this.objectStack[this.stackTop++] = this.objectStack[17];
         this.objectStack[this.stackTop++] = this.objectStack[15];
         return 0;
      case 200:
         this.intStack[this.stackTop++] = 21;
         return 0;
      case 201:
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[this.stackTop++] = 156;
         return 0;
      case 202:
         this.intStack[this.stackTop++] = 9;
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 203:
         this.intStack[this.stackTop++] = 20;
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      case 204:
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[this.stackTop++] = -104;
         return 0;
      case 205:
         this.intStack[this.stackTop - 1] = (short)this.intStack[this.stackTop - 1];
         return 0;
      case 206:
         this.intStack[this.stackTop++] = -43;
         return 0;
      case 207:
         top = --this.stackTop;
         this.intStack[top - 1] = this.floatStack[top - 1] > this.floatStack[top]?1:(this.floatStack[top - 1] == this.floatStack[top]?0:-1);
         return 0;
      case 208:
         this.intStack[this.stackTop++] = 32;
         return 0;
      case 209:
         top = this.stackTop;
         this.objectStack[top] = this.objectStack[top - 1];
         value = this.objectStack[top];
         this.objectStack[top] = null;
         this.objectStack[18] = value;
         return 0;
      case 210:
         this.intStack[this.stackTop++] = 0;
         this.intStack[this.stackTop++] = 8;
         return 0;
      case 211:
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = 557;
         return 0;
      case 212:
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.longStack[this.stackTop++] = 0L;
         return 0;
      // Stores using the [array, index, value] layout and then refills the array's slot with local
      // 18. The net effect is the store plus a push of local 18, with depth two lower. Opcode 228
      // refills the slot with the reference just below the array, and opcode 345 with local 14.
      case 213:
         top = this.stackTop;
         this.stackTop = top - 3;
         value = this.objectStack[top - 3];
         this.objectStack[top - 3] = null;
         array = (Object[])value;
         index = this.intStack[top - 2];
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         array[index] = value;
         this.stackTop = top - 2;
         this.objectStack[top - 3] = this.objectStack[18];
         return 0;
      case 214:
         value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.objectStack[16] = value;
         this.objectStack[this.stackTop++] = this.objectStack[13];
         return 0;
      case 215:
         this.intStack[this.stackTop++] = 563;
         return 0;
      // With [a, f], where f is a float, computes a plus the comparison of f with 0.0F. NaN
      // contributes -1.
      case 216:
         this.floatStack[this.stackTop++] = 0.0F;
         top = --this.stackTop;
         this.intStack[top - 1] = this.floatStack[top - 1] > this.floatStack[top]?1:(this.floatStack[top - 1] == this.floatStack[top]?0:-1);
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      case 217:
         this.intStack[this.stackTop++] = 26810;
         return 0;
      case 218:
         value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.objectStack[13] = value;
         this.objectStack[this.stackTop++] = this.objectStack[17];
         return 0;
      case 219:
         this.objectStack[this.stackTop++] = this.objectStack[15];
         this.objectStack[this.stackTop++] = this.objectStack[13];
         this.objectStack[this.stackTop++] = null;
         return 0;
      case 220:
         top = this.stackTop;
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         this.objectStack[top] = value;
         other = this.objectStack[top - 2];
         this.objectStack[top - 2] = null;
         this.objectStack[top - 1] = other;
         this.objectStack[top - 2] = value;
         value = this.objectStack[top];
         this.objectStack[top] = null;
         other = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         this.objectStack[top] = other;
         this.objectStack[top - 1] = value;
         this.intStack[top + 1] = 2;
         this.stackTop = top + 2;
         return 0;
      // Stores using the [array, index, value] layout, rearranges the two references below into
      // [Q, P, Q] as opcode 194 does, then swaps the upper pair to finish at [Q, Q, P].
      case 221:
         top = this.stackTop;
         this.stackTop = top - 3;
         value = this.objectStack[top - 3];
         this.objectStack[top - 3] = null;
         array = (Object[])value;
         index = this.intStack[top - 2];
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         array[index] = value;
         this.stackTop = top - 2;
         value = this.objectStack[top - 4];
         this.objectStack[top - 4] = null;
         this.objectStack[top - 3] = value;
         other = this.objectStack[top - 5];
         this.objectStack[top - 5] = null;
         this.objectStack[top - 4] = other;
         this.objectStack[top - 5] = value;
         value = this.objectStack[top - 3];
         this.objectStack[top - 3] = null;
         other = this.objectStack[top - 4];
         this.objectStack[top - 4] = null;
         this.objectStack[top - 3] = other;
         this.objectStack[top - 4] = value;
         return 0;
      // Inserts int 0 beneath the top reference, so [A] becomes [0, A] with depth one higher.
      // Opcode 233 first swaps the top two references, turning [A, B] into [B, 0, A].
      case 222:
         top = this.stackTop++;
         this.intStack[top] = 0;
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         this.objectStack[top] = value;
         this.intStack[top - 1] = this.intStack[top];
         return 0;
      case 223:
         this.intStack[this.stackTop++] = 23;
         this.intStack[this.stackTop++] = 0;
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 224:
         this.intStack[this.stackTop++] = 10;
         return 0;
      case 225:
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
         this.stackTop = --top;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = 163;
         return 0;
      // With [a, x, y], where x and y are floats, computes a plus their comparison.
      case 226:
         top = --this.stackTop;
         this.intStack[top - 1] = this.floatStack[top - 1] > this.floatStack[top]?1:(this.floatStack[top - 1] == this.floatStack[top]?0:-1);
         this.stackTop = --top;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      case 227:
         this.intStack[this.stackTop++] = 5;
         return 0;
      case 228:
         top = this.stackTop;
         this.stackTop = top - 3;
         value = this.objectStack[top - 3];
         this.objectStack[top - 3] = null;
         array = (Object[])value;
         index = this.intStack[top - 2];
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         array[index] = value;
         this.stackTop = top - 2;
         this.objectStack[top - 3] = this.objectStack[top - 4];
         return 0;
      case 229:
         this.intStack[this.stackTop++] = 113;
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      case 230:
         this.intStack[this.stackTop++] = 5;
         this.intStack[this.stackTop++] = 5;
         return 0;
      case 231:
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.objectStack[--this.stackTop] = null;
         return 0;
      case 232:
         this.intStack[this.stackTop++] = 22;
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
         this.stackTop = --top;
         this.intStack[top - 1] -= this.intStack[top];
         return 0;
      case 233:
         top = this.stackTop;
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         other = this.objectStack[top - 2];
         this.objectStack[top - 2] = null;
         this.objectStack[top - 1] = other;
         this.objectStack[top - 2] = value;
         this.stackTop = top + 1;
         this.intStack[top] = 0;
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         this.objectStack[top] = value;
         this.intStack[top - 1] = this.intStack[top];
         return 0;
      case 234:
         this.intStack[this.stackTop++] = 22;
         this.longStack[this.stackTop++] = 0L;
         return 0;
      case 235:
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[this.stackTop++] = 157;
         return 0;
      // Pushes int 0 and then two float zeros into three separate slots.
      case 236:
         this.intStack[this.stackTop++] = 0;
         this.floatStack[this.stackTop++] = 0.0F;
         this.floatStack[this.stackTop++] = 0.0F;
         return 0;
      case 237:
         this.floatStack[this.stackTop++] = 0.0F;
         top = --this.stackTop;
         this.intStack[top - 1] = this.floatStack[top - 1] > this.floatStack[top]?1:(this.floatStack[top - 1] == this.floatStack[top]?0:-1);
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         return 0;
      case 238:
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
         this.stackTop = --top;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[this.stackTop++] = 121;
         return 0;
      // Subtracts and narrows the result to a byte. For example, 10 - 300 is -290, which wraps to
      // -34.
      case 239:
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[top - 1] = (byte)this.intStack[top - 1];
         return 0;
      case 240:
         top = this.stackTop;
         this.intStack[top] = 0;
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         this.objectStack[top] = value;
         this.intStack[top - 1] = this.intStack[top];
         this.stackTop = top - 2;
         value = this.objectStack[top - 2];
         this.objectStack[top - 2] = null;
         array = (Object[])value;
         index = this.intStack[top - 1];
         value = this.objectStack[top];
         this.objectStack[top] = null;
         array[index] = value;
         return 0;
      case 241:
         this.intStack[this.stackTop++] = 1;
         this.intStack[this.stackTop++] = 10;
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 242:
         this.intStack[this.stackTop++] = 4;
         this.intStack[this.stackTop++] = 0;
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 243:
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = 160;
         return 0;
      case 244:
         this.intStack[this.stackTop++] = 0;
         this.intStack[this.stackTop++] = 2;
         return 0;
      case 245:
         top = --this.stackTop;
         this.intStack[top - 1] = this.longStack[top - 1] < this.longStack[top]?-1:(this.longStack[top - 1] == this.longStack[top]?0:1);
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = 1;
         return 0;
      case 246:
         this.intStack[this.stackTop++] = 9;
         return 0;
      case 247:
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = 157;
         return 0;
      case 248:
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[this.stackTop++] = 1;
         this.intStack[this.stackTop++] = 1;
         return 0;
      case 249:
         top = --this.stackTop;
         this.intStack[top - 1] = this.longStack[top - 1] < this.longStack[top]?-1:(this.longStack[top - 1] == this.longStack[top]?0:1);
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      case 250:
         value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.objectStack[13] = value;
         this.objectStack[this.stackTop++] = this.objectStack[12];
         this.objectStack[this.stackTop++] = this.objectStack[13];
         return 0;
      case 251:
         this.intStack[this.stackTop++] = 105;
         return 0;
      case 252:
         this.intStack[this.stackTop++] = 79;
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         return 0;
      case 253:
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[this.stackTop++] = 2;
         return 0;
      // Pushes 38, shifts the top int left by it, and then uses that value as the distance for
      // shifting the next int right. Both distances use only their low five bits, so 38 acts as 6.
      // With c = 1 the left shift gives 64, whose low five bits are 0, so the right shift leaves b
      // unchanged.
      case 254:
         this.intStack[this.stackTop++] = 38;
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] << this.intStack[top];
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
         return 0;
      case 255:
         this.intStack[this.stackTop++] = 111;
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      case 256:
         this.intStack[this.stackTop++] = 81;
         return 0;
      case 257:
         this.intStack[this.stackTop++] = 17;
         return 0;
      case 258:
         this.objectStack[this.stackTop++] = this.objectStack[13];
         this.intStack[this.stackTop++] = 4;
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 259:
         this.doubleStack[this.stackTop++] = this.doubleInput;
         return 0;
      // Replaces the top double with an int from comparing it against 0.0: 1, 0 or -1. NaN gives
      // -1.
      case 260:
         this.doubleStack[this.stackTop++] = 0.0;
         top = --this.stackTop;
         this.intStack[top - 1] = this.doubleStack[top - 1] > this.doubleStack[top]?1:(this.doubleStack[top - 1] == this.doubleStack[top]?0:-1);
         return 0;
      case 261:
         this.intStack[this.stackTop++] = 59;
         return 0;
      case 262:
         value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.objectStack[14] = value;
         this.objectStack[this.stackTop++] = this.objectStack[13];
         return 0;
      case 263:
         this.intStack[this.stackTop++] = 8;
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] / this.intStack[top];
         return 0;
      // Pops the top int into int local 13. Opcode 266 pushes it back and subtracts it from the
      // int beneath, and opcode 348 pushes it as is.
      case 264:
         this.intStack[13] = this.intStack[--this.stackTop];
         return 0;
      // Pushes the length of the byte array held in local 14. The reference briefly occupies the
      // new slot, is nulled, and the slot is then reused for the int. A non-byte[] throws
      // ClassCastException and a null throws NullPointerException.
      case 265:
         top = this.stackTop++;
         this.objectStack[top] = this.objectStack[14];
         value = this.objectStack[top];
         this.objectStack[top] = null;
         this.intStack[top] = ((byte[])value).length;
         return 0;
      case 266:
         this.intStack[this.stackTop++] = this.intStack[13];
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         return 0;
      // Pops an int into int local 18, replacing whatever the eight-argument constructor put
      // there, then pushes local 17 and int 0.
      case 267:
         this.intStack[18] = this.intStack[--this.stackTop];
         this.objectStack[this.stackTop++] = this.objectStack[17];
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 268:
         this.intStack[this.stackTop++] = this.intStack[18];
         return 0;
      // Copies local 14 into local 17 and pushes it, so depth grows by one.
      case 269:
         top = this.stackTop;
         this.objectStack[top] = this.objectStack[14];
         value = this.objectStack[top];
         this.objectStack[top] = null;
         this.objectStack[17] = value;
         this.objectStack[top] = this.objectStack[14];
         this.stackTop = top + 1;
         return 0;
      // Replaces the top byte array with its length and pushes int local 13 above it.
      case 270:
         top = this.stackTop;
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         this.intStack[top - 1] = ((byte[])value).length;
         this.stackTop = top + 1;
         this.intStack[top] = this.intStack[13];
         return 0;
      // Pops two ints and stores their difference, second minus top, into int local 18. For
      // example, [20, 7] leaves 13 in local 18 and the stack two slots lower.
      case 271:
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[18] = this.intStack[this.stackTop = top - 1];
         return 0;
      // Pops a byte array and stores its length into int local 13. A null or non-byte[] value
      // throws as in opcode 265.
      case 272:
         top = this.stackTop;
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         this.intStack[top - 1] = ((byte[])value).length;
         this.intStack[13] = this.intStack[this.stackTop = top - 1];
         return 0;
      // Pushes int local 18 and then int local 13.
      case 273:
         this.intStack[this.stackTop++] = this.intStack[18];
         this.intStack[this.stackTop++] = this.intStack[13];
         return 0;
      case 274:
         value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.objectStack[17] = value;
         this.objectStack[this.stackTop++] = this.objectStack[16];
         return 0;
      case 275:
         this.intStack[this.stackTop++] = 2;
         top = --this.stackTop;
         this.intStack[top - 1] %= this.intStack[top];
         this.objectStack[--this.stackTop] = null;
         return 0;
      case 276:
         this.intStack[this.stackTop++] = 0;
         top = --this.stackTop;
         this.intStack[top - 1] /= this.intStack[top];
         return 0;
      case 277:
         this.intStack[this.stackTop++] = this.intStack[18];
         this.intStack[this.stackTop++] = 16;
         return 0;
      // Bitwise AND of the two top ints. Opcode 334 masks with 32 directly and keeps only bit 5:
      // 45 & 32 is 32, and 31 & 32 is 0.
      case 278:
         top = --this.stackTop;
         this.intStack[top - 1] &= this.intStack[top];
         return 0;
      case 279:
         this.intStack[this.stackTop++] = 101;
         return 0;
      case 280:
         this.intStack[this.stackTop++] = 37;
         return 0;
      case 281:
         value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.objectStack[13] = value;
         this.intStack[this.stackTop++] = 3;
         return 0;
      case 282:
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = 693;
         return 0;
      case 283:
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = 1;
         return 0;
      case 284:
         this.intStack[this.stackTop++] = 22;
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
         this.intStack[top - 1] = (byte)this.intStack[top - 1];
         return 0;
      case 285:
         this.intStack[this.stackTop++] = 121;
         this.floatStack[this.stackTop++] = 0.0F;
         return 0;
      case 286:
         this.intStack[this.stackTop - 1] = (short)this.intStack[this.stackTop - 1];
         this.intStack[this.stackTop++] = -43;
         this.longStack[this.stackTop++] = 0L;
         return 0;
      case 287:
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = 14;
         return 0;
      case 288:
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[top - 1] = (short)this.intStack[top - 1];
         return 0;
      case 289:
         this.intStack[this.stackTop++] = 61;
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      // Replaces the top int[] reference with its length. A null throws NullPointerException and
      // any other array type throws ClassCastException.
      case 290:
         top = this.stackTop;
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         this.intStack[top - 1] = ((int[])value).length;
         return 0;
      // Adds 83 to the top int and pushes a copy of the sum. Opcodes 310, 312, 313, 349 and 350 do
      // the same with 21, 45, 121, 115 and 7.
      case 291:
         this.intStack[this.stackTop++] = 83;
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = this.intStack[top - 1];
         return 0;
      case 292:
         this.intStack[this.stackTop++] = 3;
         this.intStack[this.stackTop++] = 3;
         return 0;
      case 293:
         top = --this.stackTop;
         this.intStack[top - 1] *= this.intStack[top];
         this.objectStack[--this.stackTop] = null;
         return 0;
      case 294:
         this.intStack[this.stackTop++] = 35;
         return 0;
      case 295:
         this.intStack[this.stackTop++] = 3;
         this.intStack[this.stackTop++] = 0;
         return 0;
      // Shifts right by 22 and keeps the low 16 bits unsigned, so a negative input becomes a value
      // between 0 and 65535.
      case 296:
         this.intStack[this.stackTop++] = 22;
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
         this.intStack[top - 1] = (char)this.intStack[top - 1];
         return 0;
      case 297:
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = 121;
         return 0;
      case 298:
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[top - 1] = (short)this.intStack[top - 1];
         this.intStack[this.stackTop++] = -43;
         return 0;
      // With [a, d], where d is a double, computes a plus the comparison of d with 0.0. NaN
      // contributes -1.
      case 299:
         this.doubleStack[this.stackTop++] = 0.0;
         top = --this.stackTop;
         this.intStack[top - 1] = this.doubleStack[top - 1] > this.doubleStack[top]?1:(this.doubleStack[top - 1] == this.doubleStack[top]?0:-1);
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      case 300:
         this.intStack[this.stackTop++] = 1;
         this.intStack[this.stackTop++] = 0;
         return 0;
      // Adds and narrows the sum to a byte. For example, 100 + 100 = 200 becomes -56.
      case 301:
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[top - 1] = (byte)this.intStack[top - 1];
         return 0;
      case 302:
         value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.objectStack[14] = value;
         return 0;
      case 303:
         this.intStack[this.stackTop++] = 22;
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
         return 0;
      case 304:
         this.intStack[this.stackTop++] = 159;
         return 0;
      case 305:
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = 1;
         this.intStack[this.stackTop++] = 9;
         return 0;
      case 306:
         this.intStack[this.stackTop++] = 116;
         return 0;
      case 307:
         this.intStack[this.stackTop++] = 24;
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      case 308:
         top = --this.stackTop;
         this.intStack[top - 1] = this.floatStack[top - 1] > this.floatStack[top]?1:(this.floatStack[top - 1] == this.floatStack[top]?0:-1);
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 309:
         this.intStack[this.stackTop++] = 1;
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      case 310:
         this.intStack[this.stackTop++] = 21;
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = this.intStack[top - 1];
         return 0;
      case 311:
         this.intStack[this.stackTop++] = 103;
         return 0;
      case 312:
         this.intStack[this.stackTop++] = 45;
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = this.intStack[top - 1];
         return 0;
      case 313:
         this.intStack[this.stackTop++] = 121;
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = this.intStack[top - 1];
         return 0;
      case 314:
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = 3;
         return 0;
      case 315:
         this.intStack[this.stackTop++] = 157;
         return 0;
      // Adds and narrows the sum to a short. For example, 30000 + 30000 = 60000 becomes -5536.
      case 316:
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[top - 1] = (short)this.intStack[top - 1];
         return 0;
      case 317:
         this.intStack[this.stackTop++] = -43;
         this.longStack[this.stackTop++] = 0L;
         return 0;
      // Swaps the top two references and pushes null, so [A, B] becomes [B, A, null].
      case 318:
         top = this.stackTop;
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         other = this.objectStack[top - 2];
         this.objectStack[top - 2] = null;
         this.objectStack[top - 1] = other;
         this.objectStack[top - 2] = value;
         this.stackTop = top + 1;
         this.objectStack[top] = null;
         return 0;
      // Pops into local 14 and pushes null in its place, so depth is unchanged.
      case 319:
         value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.objectStack[14] = value;
         this.objectStack[this.stackTop++] = null;
         return 0;
      case 320:
         this.intStack[this.stackTop++] = 22;
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 321:
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[this.stackTop++] = 1;
         return 0;
      case 322:
         this.objectStack[this.stackTop++] = this.objectStack[13];
         this.objectStack[this.stackTop++] = null;
         return 0;
      // Stores using the [array, index, value] layout and keeps the emptied array slot counted.
      // The two references below are rearranged from [P, Q] to [Q, P, Q], leaving depth two lower.
      case 323:
         top = this.stackTop;
         this.stackTop = top - 3;
         value = this.objectStack[top - 3];
         this.objectStack[top - 3] = null;
         array = (Object[])value;
         index = this.intStack[top - 2];
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         array[index] = value;
         this.stackTop = top - 2;
         value = this.objectStack[top - 4];
         this.objectStack[top - 4] = null;
         this.objectStack[top - 3] = value;
         other = this.objectStack[top - 5];
         this.objectStack[top - 5] = null;
         this.objectStack[top - 4] = other;
         this.objectStack[top - 5] = value;
         return 0;
      case 324:
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[this.stackTop++] = 1;
         return 0;
      case 325:
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[this.stackTop++] = 163;
         return 0;
      case 326:
         value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.condition = value != null?0:1;
         return 0;
      case 327:
         this.objectStack[--this.stackTop] = null;
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 328:
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[this.stackTop++] = 3;
         return 0;
      // Narrows the top int to a short, so 32768 becomes -32768, and then pushes -44.
      case 329:
         this.intStack[this.stackTop - 1] = (short)this.intStack[this.stackTop - 1];
         this.intStack[this.stackTop++] = -44;
         return 0;
      case 330:
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = 121;
         return 0;
      case 331:
         this.intStack[this.stackTop++] = -44;
         return 0;
      case 332:
         this.intStack[this.stackTop++] = 10;
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 333:
         this.intStack[this.stackTop++] = 158;
         return 0;
      case 334:
         this.intStack[this.stackTop++] = 32;
         top = --this.stackTop;
         this.intStack[top - 1] &= this.intStack[top];
         return 0;
      case 335:
         this.intStack[this.stackTop++] = 65;
         return 0;
      case 336:
         this.intStack[this.stackTop++] = 87;
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      case 337:
         this.intStack[this.stackTop++] = 26;
         return 0;
      // Shifts right and keeps the low 16 bits unsigned. For example, -1 >> 4 stays -1 and becomes
      // 65535.
      case 338:
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
         this.intStack[top - 1] = (char)this.intStack[top - 1];
         return 0;
      // Pops a reference into local 13 and writes int 19 into the same slot. top is computed once,
      // so the int lands exactly where the reference was.
      case 339:
         top = --this.stackTop;
         value = this.objectStack[top];
         this.objectStack[top] = null;
         this.objectStack[13] = value;
         this.intStack[this.stackTop++] = 19;
         return 0;
      case 340:
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[this.stackTop++] = 697;
         return 0;
      case 341:
         this.intStack[this.stackTop++] = 27514;
         return 0;
      case 342:
         top = this.stackTop;
         this.objectStack[top] = this.objectStack[top - 1];
         value = this.objectStack[top];
         this.objectStack[top] = null;
         this.objectStack[14] = value;
         return 0;
      case 343:
         this.intStack[this.stackTop++] = 0;
         this.intStack[this.stackTop++] = 7;
         return 0;
      case 344:
         this.intStack[this.stackTop++] = 558;
         return 0;
      case 345:
         top = this.stackTop;
         this.stackTop = top - 3;
         value = this.objectStack[top - 3];
         this.objectStack[top - 3] = null;
         array = (Object[])value;
         index = this.intStack[top - 2];
         value = this.objectStack[top - 1];
         this.objectStack[top - 1] = null;
         array[index] = value;
         this.stackTop = top - 2;
         this.objectStack[top - 3] = this.objectStack[14];
         return 0;
      case 346:
         value = this.objectStack[--this.stackTop];
         this.objectStack[this.stackTop] = null;
         this.objectStack[14] = value;
         this.objectStack[this.stackTop++] = this.objectStack[13];
         this.objectStack[this.stackTop++] = this.objectStack[14];
         return 0;
      // Sets int local 13 to 0 by pushing 0 and popping it straight into the local. Depth is
      // unchanged.
      case 347:
         this.intStack[this.stackTop++] = 0;
         top = --this.stackTop;
         this.intStack[13] = this.intStack[top];
         return 0;
      case 348:
         this.intStack[this.stackTop++] = this.intStack[13];
         return 0;
      case 349:
         this.intStack[this.stackTop++] = 115;
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = this.intStack[top - 1];
         return 0;
      case 350:
         this.intStack[this.stackTop++] = 7;
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = this.intStack[top - 1];
         return 0;
      case 351:
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[this.stackTop++] = 122;
         return 0;
      case 352:
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[this.stackTop++] = 155;
         return 0;
      case 353:
         this.intStack[this.stackTop++] = 9;
         this.floatStack[this.stackTop++] = 0.0F;
         return 0;
      case 354:
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[this.stackTop++] = 160;
         return 0;
      case 355:
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[this.stackTop++] = 156;
         return 0;
      // With [a, b] on top, computes a + (b >> 8). For example, b = -256 contributes -1.
      case 356:
         this.intStack[this.stackTop++] = 8;
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      case 357:
         this.intStack[this.stackTop++] = 117;
         return 0;
      case 358:
         top = --this.stackTop;
         this.intStack[top - 1] = this.longStack[top - 1] < this.longStack[top]?-1:(this.longStack[top - 1] == this.longStack[top]?0:1);
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[this.stackTop++] = 716;
         return 0;
      // Computes a minus the comparison of two longs and keeps the low 16 bits unsigned. With a =
      // 0, x < y gives 1, while x > y gives -1, which becomes 65535.
      case 359:
         top = --this.stackTop;
         this.intStack[top - 1] = this.longStack[top - 1] < this.longStack[top]?-1:(this.longStack[top - 1] == this.longStack[top]?0:1);
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[top - 1] = (char)this.intStack[top - 1];
         return 0;
      // Replaces the top reference with local 14 and pushes local 13 above it.
      case 360:
         this.objectStack[--this.stackTop] = null;
         this.objectStack[this.stackTop++] = this.objectStack[14];
         this.objectStack[this.stackTop++] = this.objectStack[13];
         return 0;
      case 361:
         this.intStack[this.stackTop++] = -104;
         return 0;
      case 362:
         top = --this.stackTop;
         this.intStack[top - 1] = this.intStack[top - 1] >> this.intStack[top];
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[this.stackTop++] = 0;
         return 0;
      case 363:
         this.intStack[this.stackTop++] = 20;
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         this.intStack[this.stackTop++] = 6;
         return 0;
      case 364:
         this.intStack[this.stackTop++] = 23;
         this.longStack[this.stackTop++] = 0L;
         return 0;
      case 365:
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[this.stackTop++] = 739;
         return 0;
      case 366:
         this.intStack[this.stackTop++] = 91;
         return 0;
      case 367:
         this.intStack[this.stackTop++] = 31;
         return 0;
      case 368:
         this.floatStack[this.stackTop++] = 2.0F;
         return 0;
      // Subtracts 90 and keeps the low 16 bits unsigned. For example, 50 gives -40, which becomes
      // 65496.
      case 369:
         this.intStack[this.stackTop++] = 90;
         top = --this.stackTop;
         this.intStack[top - 1] -= this.intStack[top];
         this.intStack[top - 1] = (char)this.intStack[top - 1];
         return 0;
      case 370:
         this.intStack[this.stackTop++] = 19;
         top = --this.stackTop;
         this.intStack[top - 1] += this.intStack[top];
         return 0;
      case 371:
         this.intStack[this.stackTop++] = 62;
         return 0;
      case 372:
         this.intStack[this.stackTop++] = 82;
         return 0;
      // Any opcode outside 1 to 372 is returned unchanged for the caller to handle. Opcode 0 also
      // lands here, but returns 0, the same value a handled opcode returns.
      default:
         return opcode;
      }

      // Reached only by cases 32 and 33, which leave the switch through break instead of returning
      // directly.
      return 0;
   }

   /**
    * Seeds reference locals 12, 13 and 14; the other local slots keep null or 0. None of the
    * constructors set contextObject, frameOffset or the input fields.
    */
   public BytecodeInterpreter(Object var1, Object var2, Object var3) {
      this.objectStack[12] = var1;
      this.objectStack[13] = var2;
      this.objectStack[14] = var3;
      // Starting at 0 puts the operand stack below the locals. Twelve pushes reach slot 12 and
      // would write over the first local.
      this.stackTop = 0;
      // resultIndex stays -1 until opcode 3 runs, so opcode 4, 11, 74 or 189 called before that
      // throws ArrayIndexOutOfBoundsException.
      this.resultIndex = -1;
   }

   /**
    * Seeds only reference local 12. Opcodes that read locals 13 to 17 see null until a store
    * opcode fills them.
    */
   public BytecodeInterpreter(Object var1) {
      this.objectStack[12] = var1;
      this.stackTop = 0;
      this.resultIndex = -1;
   }

   /**
    * Seeds reference locals 12 to 15. Local 16 starts null until opcode 21, 28 or 214 stores into
    * it.
    */
   public BytecodeInterpreter(Object var1, Object var2, Object var3, Object var4) {
      this.objectStack[12] = var1;
      this.objectStack[13] = var2;
      this.objectStack[14] = var3;
      this.objectStack[15] = var4;
      this.stackTop = 0;
      this.resultIndex = -1;
   }

   /**
    * Also seeds int local 16, which opcodes 127, 141 and 277 push. It sits in intStack, so it does
    * not collide with reference local 16.
    */
   public BytecodeInterpreter(Object var1, Object var2, Object var3, Object var4, int var5) {
      this.objectStack[12] = var1;
      this.objectStack[13] = var2;
      this.objectStack[14] = var3;
      this.objectStack[15] = var4;
      this.intStack[16] = var5;
      this.stackTop = 0;
      this.resultIndex = -1;
   }

   /**
    * Seeds reference locals 12 and 13 only.
    */
   public BytecodeInterpreter(Object var1, Object var2) {
      this.objectStack[12] = var1;
      this.objectStack[13] = var2;
      this.stackTop = 0;
      this.resultIndex = -1;
   }

   /**
    * Seeds reference locals 12 to 17 and 19 and int local 18. Opcodes 268, 273 and 277 push the
    * int, and 267 and 271 overwrite it. Reference slot 18, used by opcodes 209 and 213, is a
    * different array entry from int slot 18.
    */
   public BytecodeInterpreter(Object var1, Object var2, Object var3, Object var4, Object var5, Object var6, int var7, Object var8) {
      this.objectStack[12] = var1;
      this.objectStack[13] = var2;
      this.objectStack[14] = var3;
      this.objectStack[15] = var4;
      this.objectStack[16] = var5;
      this.objectStack[17] = var6;
      this.intStack[18] = var7;
      this.objectStack[19] = var8;
      this.stackTop = 0;
      this.resultIndex = -1;
   }
}
