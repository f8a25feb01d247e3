/*
 * Runs one opcode per executeOp call over a fixed eight-slot machine: the caller assigns objectArg
 * or intArg, calls executeOp, then reads intRegister or objectRegister. A single stackPointer
 * indexes both the int and object arrays, so int pushes and object pushes advance the same counter
 * and share slot numbers. Object slots 5, 6 and 7 are seeded by the constructor and act as named
 * registers that several opcodes copy from or store into; pushing past slot 4 overwrites them, and
 * going past slot 7 throws ArrayIndexOutOfBoundsException. framePointer starts at -1, so opcode 3
 * must run before opcodes 4 or 11 read through it. Most int opcodes work on the top one or two int
 * slots, often pushing a constant and then folding it in.
 */
package io.weldaria.softpos.library;

// Small stack machine: executeOp runs one opcode against the int and object stacks.
public class getOtherAmountreader_release {
   public long tempLong;

   /**
    * Result register for int-producing opcodes: 6 and 11 load a popped or frame-read int, while
    * 12, 21 and 37 store 0 or 1 as a test outcome.
    */
   public int intRegister;

   public double tempDouble;

   /**
    * Operand the caller sets before executeOp; opcode 5 pushes it and opcode 3 uses it as the
    * count of entries to drop.
    */
   public int intArg;

   /**
    * Receives the object taken from the frame by opcode 4 or from the top slot by opcode 14.
    */
   public Object objectRegister;

   public float tempFloat;

   public float tempFloatTwo;

   public long longArg;

   /**
    * Operand pushed by opcode 1, and placed alone at slot 0 when opcode 33 resets the stack.
    */
   public Object objectArg;

   public double tempDoubleTwo;

   /**
    * Indexed by the same stackPointer as objectStack, so an int at index i can sit alongside an
    * object at index i; opcodes 40, 45 and 46 null the object slot at the index they pop to.
    */
   private final int[] intStack = new int[ 8 ];

   private final long[] longStack = new long[ 8 ];

   private final float[] floatStack = new float[ 8 ];

   private final double[] doubleStack = new double[ 8 ];

   /**
    * Slots 0 to 4 are working space; slots 5, 6 and 7 hold constructor arguments that opcodes 2, 9
    * and 34 overwrite and opcodes 7, 8, 10, 13 and 39 copy onto the stack.
    */
   private final Object[] objectStack = new Object[ 8 ];

   /**
    * Index of the next free slot, shared by every stack array; starts at 0.
    */
   private int stackPointer;

   /**
    * Read cursor set by opcode 3 and advanced by opcodes 4 and 11; -1 means no frame has been set
    * yet.
    */
   private int framePointer;

   // Returns 0 when the opcode was handled, otherwise the opcode itself.
   public int executeOp(int opcode) {
    switch (opcode) {
        case 1: {
            // Pushes objectArg, so the caller must assign objectArg first.
            this.objectStack[this.stackPointer++] = this.objectArg;
            return 0;
        }

        case 2: {
            // Net effect leaves stackPointer unchanged: the old top object moves into slot 7 and
            // slot 5's object takes its place, e.g. with stack [A] and slot 5 = X, slot 7 becomes
            // A and slot 0 becomes X.
            int stackPointer = this.stackPointer;
            int top = stackPointer - 1;
            this.stackPointer = top;
            Object[] objectStack = this.objectStack;
            Object tempObject = objectStack[top];
            objectStack[top] = null;
            objectStack[7] = tempObject;
            this.stackPointer = stackPointer;
            objectStack[top] = objectStack[5];
            return 0;
        }

        case 3: {
            // Drops intArg entries without clearing them and starts the frame at the new top, e.g.
            // stackPointer 5 with intArg 2 gives stackPointer and framePointer 3, so opcodes 4 and
            // 11 then read slots 3 and 4 in turn.
            this.framePointer = this.stackPointer -= this.intArg;
            return 0;
        }

        case 4: {
            Object[] objectStack = this.objectStack;
            int framePointer = this.framePointer;
            this.framePointer = framePointer + 1;
            Object tempObject = objectStack[framePointer];
            // Nulls the slot as it reads, so the object stack keeps no reference once the frame
            // cursor moves past it.
            objectStack[framePointer] = null;
            this.objectRegister = tempObject;
            return 0;
        }

        case 5: {
            this.intStack[this.stackPointer++] = this.intArg;
            return 0;
        }

        case 6: {
            // Pops the top int into intRegister; the int slot keeps its value below the pointer.
            this.intRegister = this.intStack[--this.stackPointer];
            return 0;
        }

        case 7: {
            Object[] objectStack = this.objectStack;
            // Pushes a copy of register slot 6; opcodes 8 and 13 do the same for slots 5 and 7,
            // and the register keeps its reference.
            objectStack[this.stackPointer++] = objectStack[6];
            return 0;
        }

        case 8: {
            Object[] objectStack = this.objectStack;
            objectStack[this.stackPointer++] = objectStack[5];
            return 0;
        }

        case 9: {
            // Same swap as opcode 2, but the old top is stored in slot 6.
            int stackPointer = this.stackPointer;
            int top = stackPointer - 1;
            this.stackPointer = top;
            Object[] objectStack = this.objectStack;
            Object tempObject = objectStack[top];
            objectStack[top] = null;
            objectStack[6] = tempObject;
            this.stackPointer = stackPointer;
            objectStack[top] = objectStack[5];
            return 0;
        }

        case 10: {
            Object[] objectStack = this.objectStack;
            int stackPointer = this.stackPointer;
            // Pushes two entries: slot 5's object at the current index and the int 1 just above
            // it, e.g. from stackPointer 0, object slot 0 gets slot 5's object, intStack[1] = 1,
            // and stackPointer ends at 2.
            int next = this.stackPointer = stackPointer + 1;
            objectStack[stackPointer] = objectStack[5];
            int[] intStack = this.intStack;
            this.stackPointer = stackPointer + 2;
            intStack[next] = 1;
            return 0;
        }

        case 11: {
            // Reads at framePointer without touching stackPointer; while framePointer is still -1
            // this throws ArrayIndexOutOfBoundsException.
            this.intRegister = this.intStack[this.framePointer++];
            return 0;
        }

        case 12: {
            // Pops two objects and compares them by reference, not equals, so intRegister is 1
            // only when both are the same instance or both are null.
            int stackPointer = this.stackPointer;
            int bottom = stackPointer - 2;
            this.stackPointer = bottom;
            Object[] objectStack = this.objectStack;
            Object tempObject = objectStack[bottom];
            objectStack[bottom] = null;
            Object tempObject2 = objectStack[stackPointer - 1];
            objectStack[stackPointer - 1] = null;
            this.intRegister = (tempObject != tempObject2) ? 0 : 1;
            return 0;
        }

        case 13: {
            Object[] objectStack = this.objectStack;
            objectStack[this.stackPointer++] = objectStack[7];
            return 0;
        }

        case 14: {
            Object[] objectStack = this.objectStack;
            int stackPointer = this.stackPointer;
            // Takes the top object into objectRegister and nulls its slot but leaves stackPointer
            // in place, so the next push goes above the emptied slot.
            Object tempObject = objectStack[stackPointer - 1];
            objectStack[stackPointer - 1] = null;
            this.objectRegister = tempObject;
            return 0;
        }

        case 15: {
            int[] intStack = this.intStack;
            // Writes 2 at the pointer and 2 above it, then folds them with remainder, so 0 is
            // pushed and a spare 2 sits above the top; from stackPointer 0 this leaves intStack[0]
            // = 0 and stackPointer 1.
            int stackPointer = this.stackPointer;
            int next = this.stackPointer = stackPointer + 1;
            intStack[stackPointer] = 2;
            this.stackPointer = stackPointer + 2;
            intStack[next] = 2;
            int divisorIndex = this.stackPointer = stackPointer + 1;
            intStack[stackPointer] %= intStack[divisorIndex];
            return 0;
        }

        case 16: {
            int top = --this.stackPointer;
            this.objectStack[top] = null;
            return 0;
        }

        case 17: {
            // No-op; the break reaches the final return 0, as does opcode 18 after its push.
            break;
        }

        case 18: {
            this.intStack[this.stackPointer++] = 13;
            break;
        }

        case 19: {
            int stackPointer = this.stackPointer;
            // Pops the top int and adds it into the one below, e.g. [3, 4] becomes [7].
            int top = this.stackPointer = stackPointer - 1;
            int[] intStack = this.intStack;
            intStack[stackPointer - 2] = intStack[stackPointer - 2] + intStack[top];
            return 0;
        }

        case 20: {
            int[] intStack = this.intStack;
            int stackPointer = this.stackPointer;
            int next = this.stackPointer = stackPointer + 1;
            // Duplicates the top int and reduces the copy mod 128, e.g. [300] becomes [300, 44];
            // Java remainder keeps the dividend's sign, so [-5] becomes [-5, -5].
            intStack[stackPointer] = intStack[stackPointer - 1];
            this.stackPointer = stackPointer + 2;
            intStack[next] = 128;
            int divisorIndex = this.stackPointer = stackPointer + 1;
            intStack[stackPointer] %= intStack[divisorIndex];
            return 0;
        }

        case 21: {
            int top = --this.stackPointer;
            // Pops and sets intRegister to 1 for any nonzero int; opcode 37 is the inverse test.
            this.intRegister = (this.intStack[top] != 0) ? 1 : 0;
            return 0;
        }

        case 22: {
            int[] intStack = this.intStack;
            int stackPointer = this.stackPointer;
            // The pushed 2 is popped again at once, so the net effect replaces the top int with
            // its remainder by 2, e.g. 7 becomes 1 and -7 becomes -1.
            this.stackPointer = stackPointer + 1;
            intStack[stackPointer] = 2;
            this.stackPointer = stackPointer;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
            return 0;
        }

        case 23: {
            int[] intStack = this.intStack;
            int stackPointer = this.stackPointer;
            // Adds 115 to the top int and then duplicates the sum, growing the stack by one, e.g.
            // [10] becomes [125, 125]; opcodes 41, 43 and 47 follow the same pattern with other
            // addends.
            this.stackPointer = stackPointer + 1;
            intStack[stackPointer] = 115;
            this.stackPointer = stackPointer;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
            this.stackPointer = stackPointer + 1;
            intStack[stackPointer] = intStack[stackPointer - 1];
            return 0;
        }

        case 24: {
            // Opcodes 24, 26, 27, 29 to 32, 44 and 48 each push one fixed int and advance the
            // pointer by one.
            this.intStack[this.stackPointer++] = 128;
            return 0;
        }

        case 25: {
            int stackPointer = this.stackPointer;
            int top = this.stackPointer = stackPointer - 1;
            int[] intStack = this.intStack;
            // Pops the divisor and leaves the remainder in the slot below; a zero divisor throws
            // ArithmeticException.
            intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[top];
            return 0;
        }

        case 26: {
            this.intStack[this.stackPointer++] = 2;
            return 0;
        }

        case 27: {
            this.intStack[this.stackPointer++] = 71;
            return 0;
        }

        case 28: {
            int[] intStack = this.intStack;
            int stackPointer = this.stackPointer;
            this.stackPointer = stackPointer + 1;
            intStack[stackPointer] = 0;
            this.stackPointer = stackPointer;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] / intStack[stackPointer];
            return 0;
        }

        case 29: {
            this.intStack[this.stackPointer++] = 1;
            return 0;
        }

        case 30: {
            this.intStack[this.stackPointer++] = 0;
            return 0;
        }

        case 31: {
            this.intStack[this.stackPointer++] = 0;
            return 0;
        }

        case 32: {
            this.intStack[this.stackPointer++] = 62;
            return 0;
        }

        case 33: {
            // Nulls every occupied object slot from the top down to 0, then restarts with
            // objectArg as the only entry; slots 5 to 7 are cleared only if stackPointer was above
            // them, and int slots and framePointer are left unchanged.
            for (int index = this.stackPointer - 1; index >= 0; index--) {
                this.objectStack[index] = null;
            }
            Object[] objectStack = this.objectStack;
            this.stackPointer = 1;
            objectStack[0] = this.objectArg;
            return 0;
        }

        case 34: {
            Object[] objectStack = this.objectStack;
            int stackPointer = this.stackPointer;
            this.stackPointer = stackPointer + 1;
            // Copies the top object into slot 7 through a temporary duplicate, then pushes slot
            // 6's object where the duplicate was, so the stack grows by one: [A] becomes [A, Y]
            // with slot 7 = A, where Y is slot 6's object.
            objectStack[stackPointer] = objectStack[stackPointer - 1];
            this.stackPointer = stackPointer;
            Object tempObject = objectStack[stackPointer];
            objectStack[stackPointer] = null;
            objectStack[7] = tempObject;
            this.stackPointer = stackPointer + 1;
            objectStack[stackPointer] = objectStack[6];
            return 0;
        }

        case 35: {
            int[] intStack = this.intStack;
            int stackPointer = this.stackPointer;
            this.stackPointer = stackPointer + 1;
            intStack[stackPointer] = 27;
            this.stackPointer = stackPointer;
            // Adds 27 to the top int in place; unlike opcode 23, the sum is not duplicated.
            intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
            return 0;
        }

        case 36: {
            int[] intStack = this.intStack;
            int stackPointer = this.stackPointer;
            this.stackPointer = stackPointer + 1;
            // Duplicates the top int.
            intStack[stackPointer] = intStack[stackPointer - 1];
            return 0;
        }

        case 37: {
            int top = --this.stackPointer;
            this.intRegister = (this.intStack[top] == 0) ? 1 : 0;
            return 0;
        }

        case 38: {
            int[] intStack = this.intStack;
            int stackPointer = this.stackPointer;
            int next = this.stackPointer = stackPointer + 1;
            intStack[stackPointer] = 27;
            this.stackPointer = stackPointer + 2;
            intStack[next] = 0;
            int divisorIndex = this.stackPointer = stackPointer + 1;
            intStack[stackPointer] /= intStack[divisorIndex];
            return 0;
        }

        case 39: {
            Object[] objectStack = this.objectStack;
            int stackPointer = this.stackPointer;
            // Pushes slot 5's object and then slot 6's object, advancing stackPointer by two.
            int next = this.stackPointer = stackPointer + 1;
            objectStack[stackPointer] = objectStack[5];
            this.stackPointer = stackPointer + 2;
            objectStack[next] = objectStack[6];
            return 0;
        }

        case 40: {
            int[] intStack = this.intStack;
            int stackPointer = this.stackPointer;
            this.stackPointer = stackPointer + 1;
            intStack[stackPointer] = 2;
            this.stackPointer = stackPointer;
            // Reduces the top int mod 2, then pops that slot and nulls its object entry, so the
            // remainder stays below the pointer and stackPointer falls by one.
            intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
            int top = this.stackPointer = stackPointer - 1;
            this.objectStack[top] = null;
            return 0;
        }

        case 41: {
            int[] intStack = this.intStack;
            int stackPointer = this.stackPointer;
            this.stackPointer = stackPointer + 1;
            intStack[stackPointer] = 107;
            this.stackPointer = stackPointer;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
            this.stackPointer = stackPointer + 1;
            intStack[stackPointer] = intStack[stackPointer - 1];
            return 0;
        }

        case 42: {
            int[] intStack = this.intStack;
            int stackPointer = this.stackPointer;
            this.stackPointer = stackPointer + 1;
            intStack[stackPointer] = 128;
            this.stackPointer = stackPointer;
            // Replaces the top int with its remainder mod 128 in place, e.g. 200 becomes 72.
            intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
            return 0;
        }

        case 43: {
            int[] intStack = this.intStack;
            int stackPointer = this.stackPointer;
            this.stackPointer = stackPointer + 1;
            intStack[stackPointer] = 33;
            this.stackPointer = stackPointer;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
            this.stackPointer = stackPointer + 1;
            intStack[stackPointer] = intStack[stackPointer - 1];
            return 0;
        }

        case 44: {
            this.intStack[this.stackPointer++] = 44;
            return 0;
        }

        case 45: {
            int stackPointer = this.stackPointer;
            int top = this.stackPointer = stackPointer - 1;
            int[] intStack = this.intStack;
            // Divides the second int by the top and then discards both, nulling the object slot at
            // the lower index; the quotient stays only below the pointer, and a zero divisor
            // throws ArithmeticException with stackPointer already lowered by one.
            intStack[stackPointer - 2] = intStack[stackPointer - 2] / intStack[top];
            int cleared = this.stackPointer = stackPointer - 2;
            this.objectStack[cleared] = null;
            return 0;
        }

        case 46: {
            int stackPointer = this.stackPointer;
            int top = this.stackPointer = stackPointer - 1;
            int[] intStack = this.intStack;
            // Same as opcode 45 but with remainder instead of quotient.
            intStack[stackPointer - 2] = intStack[stackPointer - 2] % intStack[top];
            int cleared = this.stackPointer = stackPointer - 2;
            this.objectStack[cleared] = null;
            return 0;
        }

        case 47: {
            int[] intStack = this.intStack;
            int stackPointer = this.stackPointer;
            this.stackPointer = stackPointer + 1;
            intStack[stackPointer] = 25;
            this.stackPointer = stackPointer;
            intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
            this.stackPointer = stackPointer + 1;
            intStack[stackPointer] = intStack[stackPointer - 1];
            return 0;
        }

        case 48: {
            this.intStack[this.stackPointer++] = 83;
            return 0;
        }

        case 49: {
            int stackPointer = this.stackPointer;
            int top = stackPointer - 1;
            this.stackPointer = top;
            int[] intStack = this.intStack;
            // Adds the top int into the one below, then restores the pointer and copies the sum
            // back up, so both slots hold it: [3, 4] becomes [7, 7].
            intStack[stackPointer - 2] = intStack[stackPointer - 2] + intStack[top];
            this.stackPointer = stackPointer;
            intStack[top] = intStack[stackPointer - 2];
            return 0;
        }

        default: {
            // Unlisted opcodes change no state; opcode 0 also lands here and returns 0, the same
            // value a handled opcode returns.
            return opcode;
        }
    }
    return 0;
}

   /**
    * Seeds object slots 5, 6 and 7 and marks that no frame exists by setting framePointer to -1.
    */
   public getOtherAmountreader_release(Object first, Object second, Object third) {
    this.objectStack[5] = first;
    this.objectStack[6] = second;
    this.objectStack[7] = third;
    this.stackPointer = 0;
    this.framePointer = -1;
}

   /**
    * Leaves slot 7 null, so opcode 13 pushes null until opcode 2 or 34 stores an object there.
    */
   public getOtherAmountreader_release(Object first, Object second) {
    this.objectStack[5] = first;
    this.objectStack[6] = second;
    this.stackPointer = 0;
    this.framePointer = -1;
}
}
