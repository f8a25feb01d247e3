/*
 * Runs a small stack machine one opcode at a time. A caller sets objectOperand or intOperand,
 * passes an opcode to execute, then reads intResult or objectResult. All five typed arrays share
 * the single index top, so an int pushed at a slot sits beside whatever object slot has the same
 * index. The constructors park their arguments in object slots 5 to 7, which several opcodes copy
 * onto the stack. cursor is only usable after opcode 4 has set it, because it starts at -1.
 */
package io.weldaria.softpos.library;

public class checkDeviceStatus {
  public float floatRegister;
  public long longRegister;
  public float floatRegister2;
  /**
   * Input for opcodes 4 and 6; opcode 4 treats it as a count of entries to drop.
   */
  public int intOperand;
  /**
   * Output of opcodes 5 and 13.
   */
  public Object objectResult;
  /**
   * Output of opcodes 7, 10, 11, 21 and 26.
   */
  public int intResult;
  public double doubleRegister;
  public long longRegister2;
  /**
   * Input for opcodes 1 and 32.
   */
  public Object objectOperand;
  public double doubleRegister2;

   // runtime stacks
  private final int[] intStack = new int[8];

  private final long[] longStack = new long[8];

  private final float[] floatStack = new float[8];

  private final double[] doubleStack = new double[8];

  private final Object[] objectStack = new Object[8];

  /**
   * One index for all five stacks; slots 5 to 7 keep the stored arguments intact only while pushes
   * stay below index 5.
   */
  private int top;

  /**
   * Read position set by opcode 4 and advanced by opcodes 5 and 10.
   */
  private int cursor;

    /**
     * Stores the three arguments where opcodes 3, 8, 12 and 39 read them; cursor starts at -1, so
     * opcode 4 must run before opcode 5 or 10.
     */
    public checkDeviceStatus(Object arg0, Object arg1, Object arg2) {
        objectStack[5] = arg0;
        objectStack[6] = arg1;
        objectStack[7] = arg2;
        top = 0;
        cursor = -1;
    }

    // Runs one instruction; returns 0 when the opcode is handled, otherwise the opcode itself.
    public int execute(int vmState) {
        // Cases 16 and 17 leave the switch by break and reach the final return 0, so they also
        // count as handled.
        switch (vmState) {
            case 1:
            objectStack[top++] = objectOperand;
            return 0;

            case 2: {
            // Pops the top object into slot 7, replacing the third stored argument that opcodes 12
            // and 39 push.
            int index = top - 1;
            top = index;
            Object value = objectStack[index];
            objectStack[index] = null;
            objectStack[7] = value;
            return 0;
            }

            case 3:
            objectStack[top++] = objectStack[5];
            return 0;

            case 4:
            // Drops `intOperand` entries at once and points `cursor` at the lowest one dropped, so
            // opcodes 5 and 10 can read them back in push order.
            cursor = top -= intOperand;
            return 0;

            case 5: {
            // Reads and clears the entry at cursor, then advances; after opcode 4 drops entries a
            // and b, two calls yield a then b.
            int index = cursor;
            cursor = index + 1;
            Object value = objectStack[index];
            objectStack[index] = null;
            objectResult = value;
            return 0;
            }

            case 6:
            intStack[top++] = intOperand;
            return 0;

            case 7:
            intResult = intStack[--top];
            return 0;

            case 8:
            objectStack[top++] = objectStack[6];
            return 0;

            case 9: {
            // Pushes two entries: the first argument in an object slot, then the int 1 in the next
            // int slot.
            int base = top;
            int next = top = base + 1;
            objectStack[base] = objectStack[5];
            top = base + 2;
            intStack[next] = 1;
            return 0;
            }

            case 10:
            intResult = intStack[cursor++];
            return 0;

            case 11: {
            int base = top;
            // Pops two objects; first is the one pushed earlier.
            int index = base - 2;
            top = index;
            Object first = objectStack[index];
            objectStack[index] = null;
            Object second = objectStack[base - 1];
            objectStack[base - 1] = null;
            // Compares by reference, not `equals`. The intResult is 1 only when both entries are the
            // same object.
            intResult = first != second ? 0 : 1;
            return 0;
            }

            case 12:
            objectStack[top++] = objectStack[7];
            return 0;

            case 13: {
            int base = top;
            // Takes the top object and clears its slot without moving top, so the entry stays
            // counted but now holds null.
            Object value = objectStack[base - 1];
            objectStack[base - 1] = null;
            objectResult = value;
            return 0;
            }

            case 14: {
            // Pushes 2 and 2, then folds them into 2 % 2, leaving one new entry holding 0.
            int base = top;
            int next = top = base + 1;
            intStack[base] = 2;
            top = base + 2;
            intStack[next] = 2;
            int divisorIndex = top = base + 1;
            intStack[base] %= intStack[divisorIndex];
            return 0;
            }

            case 15: {
            int index = --top;
            objectStack[index] = null;
            return 0;
            }

            case 16:
            break;

            case 17: {
            // Adds 29 to the top int and leaves the sum twice; with 5 on top the stack ends with
            // 34, 34.
            int base = top;
            top = base + 1;
            intStack[base] = 29;
            top = base;
            intStack[base - 1] = intStack[base - 1] + intStack[base];
            top = base + 1;
            intStack[base] = intStack[base - 1];
            break;
            }

            case 18: {
            // Replaces the top int by its remainder mod 128; 300 becomes 44, while -5 stays -5
            // because Java's remainder keeps the dividend's sign.
            int base = top;
            top = base + 1;
            intStack[base] = 128;
            top = base;
            intStack[base - 1] = intStack[base - 1] % intStack[base];
            return 0;
            }

            case 19:
            intStack[top++] = 2;
            return 0;

            case 20: {
            int base = top;
            // Pops the divisor and leaves the remainder in place of the dividend; top is already
            // lowered when a zero divisor throws ArithmeticException.
            int index = top = base - 1;
            intStack[base - 2] = intStack[base - 2] % intStack[index];
            return 0;
            }

            case 21: {
            int index = --top;
            // Pops an int and gives 1 for any nonzero value; opcode 26 gives the inverse.
            intResult = intStack[index] == 0 ? 0 : 1;
            return 0;
            }

            case 22:
            objectStack[top++] = null;
            return 0;

            case 23: {
            int base = top;
            top = base + 1;
            intStack[base] = 73;
            top = base;
            intStack[base - 1] = intStack[base - 1] + intStack[base];
            return 0;
            }

            case 24: {
            int base = top;
            top = base + 1;
            intStack[base] = intStack[base - 1];
            return 0;
            }

            case 25:
            intStack[top++] = 128;
            return 0;

            case 26: {
            int index = --top;
            intResult = intStack[index] != 0 ? 0 : 1;
            return 0;
            }

            case 27: {
            int base = top;
            top = base + 1;
            intStack[base] = 2;
            top = base;
            intStack[base - 1] = intStack[base - 1] % intStack[base];
            return 0;
            }

            case 28:
            intStack[top++] = 75;
            return 0;

            case 29:
            intStack[top++] = 28;
            return 0;

            case 30:
            intStack[top++] = 64;
            return 0;

            case 31:
            intStack[top++] = 90;
            return 0;

            case 32: {
            // Clears every counted object slot, then restarts the stack with objectOperand as its
            // only entry; int slots are left as they were.
            for (int index = top - 1; index >= 0; index--) {
                objectStack[index] = null;
            }
            top = 1;
            objectStack[0] = objectOperand;
            return 0;
            }

            case 33:
            intStack[top++] = 29;
            return 0;

            case 34: {
            // Adds the top two ints and leaves the sum in both positions, so 3, 4 becomes 7, 7.
            int base = top;
            int index = base - 1;
            top = index;
            intStack[base - 2] = intStack[base - 2] + intStack[index];
            top = base;
            intStack[index] = intStack[base - 2];
            return 0;
            }

            case 35:
            intStack[top++] = 0;
            return 0;

            case 36: {
            int base = top;
            // Pops the divisor and truncates toward zero, so 7, 2 leaves 3 and -7, 2 leaves -3.
            int index = top = base - 1;
            intStack[base - 2] = intStack[base - 2] / intStack[index];
            return 0;
            }

            case 37:
            intStack[top++] = 1;
            return 0;

            case 38:
            intStack[top++] = 0;
            return 0;

            case 39: {
            // Pushes the three stored arguments in order, so the third ends on top.
            int base = top;
            int second = top = base + 1;
            objectStack[base] = objectStack[5];
            int third = top = base + 2;
            objectStack[second] = objectStack[6];
            top = base + 3;
            objectStack[third] = objectStack[7];
            return 0;
            }

            case 40: {
            // The remainder lands in the slot the final pop drops, so the net effect is removing
            // the top entry and clearing its object slot.
            int base = top;
            top = base + 1;
            intStack[base] = 2;
            top = base;
            intStack[base - 1] = intStack[base - 1] % intStack[base];
            int index = top = base - 1;
            objectStack[index] = null;
            return 0;
            }

            case 41: {
            // Like opcode 17 with 13; with 5 on top the stack ends with 18, 18.
            int base = top;
            top = base + 1;
            intStack[base] = 13;
            top = base;
            intStack[base - 1] = intStack[base - 1] + intStack[base];
            top = base + 1;
            intStack[base] = intStack[base - 1];
            return 0;
            }

            case 42:
            intStack[top++] = 69;
            return 0;

            case 43: {
            int base = top;
            top = base + 1;
            objectStack[base] = null;
            Object value = objectStack[base];
            objectStack[base] = null;
            intStack[base] = ((int[]) value).length;
            return 0;
            }

            case 44: {
            int base = top;
            top = base + 1;
            intStack[base] = 3;
            top = base;
            intStack[base - 1] = intStack[base - 1] + intStack[base];
            top = base + 1;
            intStack[base] = intStack[base - 1];
            return 0;
            }

            case 45: {
            // Adds 103 to the top int in place without changing the stack depth.
            int base = top;
            top = base + 1;
            intStack[base] = 103;
            top = base;
            intStack[base - 1] = intStack[base - 1] + intStack[base];
            return 0;
            }

            default:
            // An unknown opcode changes no state and comes back unchanged, so the caller can tell
            // it was not handled.
            return vmState;

        }
        return 0;
    }
    /**
     * Leaves slot 7 null, so opcode 12 pushes null until opcode 2 stores a value there.
     */
    public checkDeviceStatus(Object arg0, Object arg1) {
        objectStack[5] = arg0;
        objectStack[6] = arg1;
        top = 0;
        cursor = -1;
    }
}
