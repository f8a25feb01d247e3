/*
 * Runs single instructions of a small stack machine whose int and object stacks share one stack
 * pointer and one frame pointer, so a push on either stack claims the same slot index in both. The
 * constructors put their arguments in object slots 5 and 6, which the push opcodes 1, 43, 46, 54,
 * 56 and 57 copy from, and leave the pointer at 0 with the frame pointer at -1. Callers drive the
 * machine by calling execute with opcodes one after another, reading outcomes from the public
 * fields result and flag. Opcodes 3 and 12 read at the frame pointer, so opcode 2 must run before
 * them or they index slot -1.
 */
package io.weldaria.softpos.kernelsdk;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} manipulates the
 * typed stacks. Slots 5 and 6 of the object stack hold the constructor arguments.
 */
public class updatePaymentNetwork {
  public Object result;
  public int scratchInt;
  public float scratchFloat;
  public double scratchDouble;
  public long scratchLong;
  public Object input;
  public int flag;
  public float scratchFloat2;
  public long scratchLong2;
  public double scratchDouble2;
  private final int[] mIntStack;
  private final long[] mLongStack;
  private final float[] mFloatStack;
  private final double[] mDoubleStack;
  private final Object[] mObjectStack;
  private int mStackPointer;
  private int mFramePointer;

  /** Runs one instruction; returns 0 when handled, otherwise the unknown opcode. */
  public int execute(int instructionPointer) {
      switch (instructionPointer) {
          case 1:
              mObjectStack[mStackPointer++] = mObjectStack[5];
              return 0;
          case 2:
              // Drops scratchInt slots at once and makes the new top the frame base; for example
              // pointer 4 with scratchInt 3 leaves both pointers at 1.
              mFramePointer = mStackPointer -= scratchInt;
              return 0;
          case 3: {
              // Takes the object at the frame base, clears it and advances the base by one, so
              // repeated calls walk upward through the frame.
              int fp = mFramePointer;
              mFramePointer = fp + 1;
              Object value = mObjectStack[fp];
              mObjectStack[fp] = null;
              result = value;
              return 0;
          }
          case 4:
              mObjectStack[mStackPointer++] = input;
              return 0;
          case 5:
              mIntStack[mStackPointer++] = 2;
              return 0;
          case 6: {
              int sp = mStackPointer;
              int top = mStackPointer = sp - 1;
              // Stores a % b over a and also moves the pointer below it, then clears that object
              // slot, so the remainder stays in the int array but is off the stack.
              mIntStack[sp - 2] = mIntStack[sp - 2] % mIntStack[top];
              int below = mStackPointer = sp - 2;
              mObjectStack[below] = null;
              return 0;
          }
          case 7: {
              int sp = mStackPointer;
              Object value = mObjectStack[sp - 1];
              // Copies the top object into result and clears its slot while the pointer stays put,
              // so the slot counts as occupied but holds null.
              mObjectStack[sp - 1] = null;
              result = value;
              return 0;
          }
          case 8:
              break;
          case 9:
              mIntStack[mStackPointer++] = scratchInt;
              // Unlike most cases this one breaks out of the switch and reaches the trailing
              // return 0, which gives the same result as returning directly.
              break;
          case 10: {
              int sp = mStackPointer;
              // Adds 79 to the top int and pushes a copy, so a top of 3 becomes 82 with another 82
              // above it and the stack grows by one.
              mStackPointer = sp + 1;
              mIntStack[sp] = 79;
              mStackPointer = sp;
              mIntStack[sp - 1] = mIntStack[sp - 1] + mIntStack[sp];
              mStackPointer = sp + 1;
              mIntStack[sp] = mIntStack[sp - 1];
              return 0;
          }
          case 11:
              mIntStack[mStackPointer++] = 128;
              return 0;
          case 12:
              // Pops from the frame side: reads the int at the frame base into flag and advances
              // the base.
              flag = mIntStack[mFramePointer++];
              return 0;
          case 13: {
              int sp = mStackPointer;
              int top = mStackPointer = sp - 1;
              // Replaces the top two ints a and b with a % b and shrinks the stack by one; with b
              // zero Java throws ArithmeticException.
              mIntStack[sp - 2] = mIntStack[sp - 2] % mIntStack[top];
              return 0;
          }
          case 14: {
              int sp = mStackPointer;
              mStackPointer = sp + 1;
              // Pushes 2 and folds it into the int below, leaving top % 2 in place with the
              // pointer unchanged.
              mIntStack[sp] = 2;
              mStackPointer = sp;
              mIntStack[sp - 1] = mIntStack[sp - 1] % mIntStack[sp];
              return 0;
          }
          case 15: {
              int top = --mStackPointer;
              // Pops the top int and sets flag to 1 when it was zero and 0 otherwise, the reverse
              // of opcode 29.
              flag = mIntStack[top] != 0 ? 0 : 1;
              return 0;
          }
          case 16: {
              int sp = mStackPointer;
              mStackPointer = sp + 1;
              mObjectStack[sp] = null;
              Object value = mObjectStack[sp];
              mObjectStack[sp] = null;
              mIntStack[sp] = ((int[]) value).length;
              return 0;
          }
          case 17: {
              int top = --mStackPointer;
              // Pops one slot and nulls its object entry; the int left there is not cleared.
              mObjectStack[top] = null;
              return 0;
          }
          case 18:
              mIntStack[mStackPointer++] = 85;
              return 0;
          case 19: {
              int sp = mStackPointer;
              int top = sp - 1;
              mStackPointer = top;
              // Sums the top two ints into the lower slot and copies the sum back into the upper
              // one, so a and b both become a + b at the same depth.
              mIntStack[sp - 2] = mIntStack[sp - 2] + mIntStack[top];
              mStackPointer = sp;
              mIntStack[top] = mIntStack[sp - 2];
              return 0;
          }
          case 20:
              flag = mIntStack[--mStackPointer];
              return 0;
          case 21:
              mIntStack[mStackPointer++] = 0;
              return 0;
          case 22:
              mIntStack[mStackPointer++] = 1;
              return 0;
          case 23: {
              // Clears every object slot below the pointer, including slots 5 and 6 when the
              // pointer is above 6, then restarts the stack with the input field as its only
              // entry.
              for (int index = mStackPointer - 1; index >= 0; index--) {
                  mObjectStack[index] = null;
              }
              mStackPointer = 1;
              // Uses the public input field, not the constructor argument, which the constructors
              // keep only in slot 5.
              mObjectStack[0] = input;
              return 0;
          }
          case 24: {
              int sp = mStackPointer;
              int top = mStackPointer = sp + 1;
              mIntStack[sp] = 2;
              mStackPointer = sp + 2;
              mIntStack[top] = 2;
              int second = mStackPointer = sp + 1;
              // Pushes 2 % 2, so the stack grows by one holding 0.
              mIntStack[sp] %= mIntStack[second];
              return 0;
          }
          case 25: {
              int sp = mStackPointer;
              mStackPointer = sp + 1;
              mIntStack[sp] = 103;
              mStackPointer = sp;
              mIntStack[sp - 1] = mIntStack[sp - 1] + mIntStack[sp];
              return 0;
          }
          case 26: {
              int sp = mStackPointer;
              int top = mStackPointer = sp + 1;
              // Duplicates the top int and reduces the copy modulo 128, so 200 turns into 200 with
              // 72 above it; a negative top keeps a negative remainder because Java's % follows
              // the dividend's sign.
              mIntStack[sp] = mIntStack[sp - 1];
              mStackPointer = sp + 2;
              mIntStack[top] = 128;
              int second = mStackPointer = sp + 1;
              mIntStack[sp] %= mIntStack[second];
              return 0;
          }
          case 27:
              mIntStack[mStackPointer++] = 55;
              return 0;
          case 28: {
              int sp = mStackPointer;
              int top = sp - 1;
              mStackPointer = top;
              // Turns a and b into a + b twice and then pushes 128, so the stack grows by one.
              mIntStack[sp - 2] = mIntStack[sp - 2] + mIntStack[top];
              mStackPointer = sp;
              mIntStack[top] = mIntStack[sp - 2];
              mStackPointer = sp + 1;
              mIntStack[sp] = 128;
              return 0;
          }
          case 29: {
              int top = --mStackPointer;
              // Pops the top int and sets flag to 1 when it was nonzero.
              flag = mIntStack[top] == 0 ? 0 : 1;
              return 0;
          }
          case 30:
              mIntStack[mStackPointer++] = 91;
              return 0;
          case 31:
              mObjectStack[mStackPointer++] = null;
              return 0;
          case 32:
              mIntStack[mStackPointer++] = 29;
              return 0;
          case 33: {
              int sp = mStackPointer;
              int top = mStackPointer = sp - 1;
              // Replaces the top two ints with their sum, which wraps around on int overflow.
              mIntStack[sp - 2] = mIntStack[sp - 2] + mIntStack[top];
              return 0;
          }
          case 34:
              mIntStack[mStackPointer++] = 57;
              return 0;
          case 35: {
              int sp = mStackPointer;
              mStackPointer = sp + 1;
              mIntStack[sp] = 109;
              mStackPointer = sp;
              mIntStack[sp - 1] = mIntStack[sp - 1] + mIntStack[sp];
              return 0;
          }
          case 36: {
              int sp = mStackPointer;
              mStackPointer = sp + 1;
              // Duplicates the top int without changing it.
              mIntStack[sp] = mIntStack[sp - 1];
              return 0;
          }
          case 37:
              mIntStack[mStackPointer++] = 37;
              return 0;
          case 38: {
              int sp = mStackPointer;
              int top = mStackPointer = sp + 1;
              mIntStack[sp] = 16;
              mStackPointer = sp + 2;
              mIntStack[top] = 0;
              int second = mStackPointer = sp + 1;
              mIntStack[sp] /= mIntStack[second];
              return 0;
          }
          case 39:
              mIntStack[mStackPointer++] = 41;
              return 0;
          case 40: {
              int sp = mStackPointer;
              int top = mStackPointer = sp + 1;
              // Pushes two 2s, growing the stack by two with no arithmetic.
              mIntStack[sp] = 2;
              mStackPointer = sp + 2;
              mIntStack[top] = 2;
              return 0;
          }
          case 41: {
              int sp = mStackPointer;
              mStackPointer = sp + 1;
              // Increments the top int and duplicates it, so 5 becomes 6 with 6 above it.
              mIntStack[sp] = 1;
              mStackPointer = sp;
              mIntStack[sp - 1] = mIntStack[sp - 1] + mIntStack[sp];
              mStackPointer = sp + 1;
              mIntStack[sp] = mIntStack[sp - 1];
              return 0;
          }
          case 42: {
              int sp = mStackPointer;
              int top = mStackPointer = sp + 1;
              mIntStack[sp] = 84;
              mStackPointer = sp + 2;
              mIntStack[top] = 0;
              int second = mStackPointer = sp + 1;
              mIntStack[sp] /= mIntStack[second];
              return 0;
          }
          case 43: {
              int sp = mStackPointer;
              mStackPointer = sp + 1;
              mIntStack[sp] = 31;
              mStackPointer = sp;
              // Multiplies the top int by 31 and then puts object slot 5 in the next slot, so the
              // new top holds that object while the product stays one slot below.
              mIntStack[sp - 1] = mIntStack[sp - 1] * mIntStack[sp];
              mStackPointer = sp + 1;
              mObjectStack[sp] = mObjectStack[5];
              return 0;
          }
          case 44: {
              int top = mStackPointer - 1;
              mStackPointer = top;
              Object value = mObjectStack[top];
              mObjectStack[top] = null;
              // Pops the top object, clearing its slot, and sets flag to 1 only when it was null.
              flag = value != null ? 0 : 1;
              return 0;
          }
          case 45:
              mIntStack[mStackPointer++] = 31;
              return 0;
          case 46: {
              int sp = mStackPointer;
              int top = sp - 1;
              mStackPointer = top;
              // Puts a * b in the lower int slot and puts object slot 5 in the upper slot's object
              // entry, leaving the pointer where it started.
              mIntStack[sp - 2] = mIntStack[sp - 2] * mIntStack[top];
              mStackPointer = sp;
              mObjectStack[top] = mObjectStack[5];
              return 0;
          }
          case 47: {
              int sp = mStackPointer;
              int top = mStackPointer = sp - 1;
              mIntStack[sp - 2] = mIntStack[sp - 2] * mIntStack[top];
              return 0;
          }
          case 48:
              // Copies the top int into flag without popping it, unlike opcode 20.
              flag = mIntStack[mStackPointer - 1];
              return 0;
          case 49: {
              int sp = mStackPointer;
              mStackPointer = sp + 1;
              mIntStack[sp] = 2;
              mStackPointer = sp;
              // Reduces the top int modulo 2, then pops that slot and nulls its object entry.
              mIntStack[sp - 1] = mIntStack[sp - 1] % mIntStack[sp];
              int top = mStackPointer = sp - 1;
              mObjectStack[top] = null;
              return 0;
          }
          case 50: {
              int sp = mStackPointer;
              mStackPointer = sp + 1;
              mIntStack[sp] = 33;
              mStackPointer = sp;
              mIntStack[sp - 1] = mIntStack[sp - 1] + mIntStack[sp];
              return 0;
          }
          case 51: {
              int sp = mStackPointer;
              mStackPointer = sp + 1;
              mIntStack[sp] = 128;
              mStackPointer = sp;
              mIntStack[sp - 1] = mIntStack[sp - 1] % mIntStack[sp];
              return 0;
          }
          case 52:
              mIntStack[mStackPointer++] = 97;
              return 0;
          case 53:
              mIntStack[mStackPointer++] = 39;
              return 0;
          case 54: {
              int sp = mStackPointer;
              int top = mStackPointer = sp + 1;
              // Pushes both constructor arguments, slot 5 below slot 6.
              mObjectStack[sp] = mObjectStack[5];
              mStackPointer = sp + 2;
              mObjectStack[top] = mObjectStack[6];
              return 0;
          }
          case 55: {
              int sp = mStackPointer;
              int below = sp - 2;
              mStackPointer = below;
              Object first = mObjectStack[below];
              mObjectStack[below] = null;
              Object second = mObjectStack[sp - 1];
              mObjectStack[sp - 1] = null;
              // Pops two objects and sets flag to 1 only when they are the same reference; equal
              // but distinct objects give 0, and two nulls give 1.
              flag = first != second ? 0 : 1;
              return 0;
          }
          case 56:
              mObjectStack[mStackPointer++] = mObjectStack[6];
              return 0;
          case 57: {
              int sp = mStackPointer;
              int top = sp - 1;
              mStackPointer = top;
              Object value = mObjectStack[top];
              mObjectStack[top] = null;
              // Pops the top object into slot 6, replacing the second constructor argument, then
              // pushes slot 5 where it was, so the pointer ends unchanged.
              mObjectStack[6] = value;
              mStackPointer = sp;
              mObjectStack[top] = mObjectStack[5];
              return 0;
          }
          case 58: {
              int sp = mStackPointer;
              mStackPointer = sp + 1;
              // Adds 101 to the top int and duplicates the sum, growing the stack by one.
              mIntStack[sp] = 101;
              mStackPointer = sp;
              mIntStack[sp - 1] = mIntStack[sp - 1] + mIntStack[sp];
              mStackPointer = sp + 1;
              mIntStack[sp] = mIntStack[sp - 1];
              return 0;
          }
          case 59: {
              int sp = mStackPointer;
              mStackPointer = sp + 1;
              // Adds 113 to the top int and duplicates the sum.
              mIntStack[sp] = 113;
              mStackPointer = sp;
              mIntStack[sp - 1] = mIntStack[sp - 1] + mIntStack[sp];
              mStackPointer = sp + 1;
              mIntStack[sp] = mIntStack[sp - 1];
              return 0;
          }
          case 60: {
              int sp = mStackPointer;
              mStackPointer = sp + 1;
              // Adds 45 to the top int in place with no duplicate.
              mIntStack[sp] = 45;
              mStackPointer = sp;
              mIntStack[sp - 1] = mIntStack[sp - 1] + mIntStack[sp];
              return 0;
          }
          case 61: {
              int sp = mStackPointer;
              mStackPointer = sp + 1;
              // Adds 43 to the top int and duplicates the sum.
              mIntStack[sp] = 43;
              mStackPointer = sp;
              mIntStack[sp - 1] = mIntStack[sp - 1] + mIntStack[sp];
              mStackPointer = sp + 1;
              mIntStack[sp] = mIntStack[sp - 1];
              return 0;
          }
          case 62:
              mIntStack[mStackPointer++] = 12;
              return 0;
          case 63:
              mIntStack[mStackPointer++] = 68;
              return 0;
          default:
              return instructionPointer;
      }
      return 0;
  }

  public updatePaymentNetwork(Object input, Object v) {
    // Each array has seven slots, so at most seven values fit, and pushes at indexes 5 and 6
    // overwrite the constructor arguments in the object array.
    mIntStack = new int[7];
    mLongStack = new long[7];
    mFloatStack = new float[7];
    mDoubleStack = new double[7];
    mObjectStack = new Object[7];
    mObjectStack[5] = input;
    mObjectStack[6] = v;
    mStackPointer = 0;
    // Starts at -1 so that only opcode 2 sets a usable frame base.
    mFramePointer = -1;
  }

  /**
   * Leaves slot 6 null, so opcodes 54 and 56 push null until opcode 57 stores an object there.
   */
  public updatePaymentNetwork(Object input) {
    mIntStack = new int[7];
    mLongStack = new long[7];
    mFloatStack = new float[7];
    mDoubleStack = new double[7];
    mObjectStack = new Object[7];
    mObjectStack[5] = input;
    mStackPointer = 0;
    mFramePointer = -1;
  }
}
