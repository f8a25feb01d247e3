/*
 * Executes opcodes for a smaller stack machine of the same shape: six-slot typed arrays share one
 * stack pointer, and object slot 5 holds the constructor argument. The caller sets count and
 * inputValue, runs execute once per opcode, then reads resultValue and operand. Opcode 3 drops
 * count entries and marks the first one, after which opcodes 4 and 13 read them upward one at a
 * time.
 */
package io.weldaria.softpos.trustsdk;

public class SingleArgStackMachine {
     private final int[] intStack;
     private final long[] longStack;
     private final float[] floatStack;
     private final double[] doubleStack;
     private final Object[] objectStack;
     private int stackPointer;
     private int readIndex;

     /**
      * Number of entries that opcode 3 drops and that opcode 10 pushes.
      */
     public int count;
     public float floatValue;
     public float floatRegister;
     /**
      * Int output from opcodes 13 and 15.
      */
     public int operand;
     public long longValue;
     public long longRegister;
     public double doubleValue;
     public double doubleRegister;
     /**
      * Here this is an output rather than an input: opcodes 4 and 9 set it.
      */
     public Object resultValue;
     /**
      * Object the caller sets for opcode 2 to push.
      */
     public Object inputValue;

     // Executes a single opcode; returns 0 when handled, otherwise the opcode itself.
     public int execute(int programAddress)
     {
          // Unknown numbers come back unchanged; handled opcodes return 0, and so does opcode 0 by
          // way of default.
          switch (programAddress)
          {
               case 1:
                    objectStack[stackPointer++] = objectStack[5];
                    return 0;
               case 2:
                    objectStack[stackPointer++] = inputValue;
                    return 0;
               case 3:
                    stackPointer -= count;
                    readIndex = stackPointer;
                    return 0;
               case 4:
                    // readIndex starts at -1, so opcode 3 must run first; the slot is cleared
                    // after it is read.
                    int index = readIndex;
                    readIndex = index + 1;
                    resultValue = objectStack[index];
                    objectStack[index] = null;
                    return 0;
               case 5:
                    // Opcode 5 followed by opcode 6 computes 2 % 2 = 0, one net push.
                    intStack[stackPointer++] = 2;
                    intStack[stackPointer++] = 2;
                    return 0;
               case 6:
                    --stackPointer;
                    intStack[stackPointer - 0 - 1] %= intStack[stackPointer - 0];
                    return 0;
               case 7:
                    stackPointer--;
                    objectStack[stackPointer] = null;
                    return 0;
               case 8:
                    // Handled with no effect.
                    return 0;
               case 12:
                    // Adds the top two ints, duplicates the sum and pushes 128; with 100 and 50 on
                    // top the stack ends 150, 150, 128.
                    --stackPointer;
                    intStack[stackPointer - 0 - 1] += intStack[stackPointer - 0];
                    stackPointer++;
                    intStack[stackPointer - 0 - 1] = intStack[stackPointer - 0 - 2];
                    stackPointer++;
                    intStack[stackPointer - 0 - 1] = 128;
                    return 0;
               case 9:
                    // Takes the top object without moving the stack pointer
                    resultValue = objectStack[stackPointer - 1];
                    objectStack[stackPointer - 1] = null;
                    return 0;
               case 13:
                    index = readIndex;
                    readIndex = index + 1;
                    // Reads the int slot without clearing it.
                    operand = intStack[index];
                    return 0;
               case 10:
                    intStack[stackPointer++] = count;
                    return 0;
               case 11:
                    intStack[stackPointer++] = 59;
                    return 0;
               case 14:
                    intStack[stackPointer++] = 2;
                    return 0;
               case 15:
                    index = stackPointer;
                    stackPointer = index - 1;
                    // Pops the top int and turns it into a flag: 1 for nonzero, 0 for zero.
                    operand = (intStack[index - 1] == 0 ? 0 : 1);
                    return 0;
               default:
                    return programAddress;
          }
     }


     public SingleArgStackMachine(Object arg1)
     {
          // Six slots each, and slot 5 holds the argument, so the argument stays intact only while
          // the stack holds fewer than five entries.
          this.intStack = new int[6];
          this.longStack = new long[6];
          this.floatStack = new float[6];
          this.doubleStack = new double[6];
          this.objectStack = new Object[6];
          this.objectStack[5] = arg1;
          this.stackPointer = 0;
          this.readIndex = -1;
     }
}
