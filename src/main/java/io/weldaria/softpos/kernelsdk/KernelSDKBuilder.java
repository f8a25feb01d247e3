/*
 * Runs a small stack machine whose state lives in five parallel fifteen-slot arrays that share one
 * index, stackTop, plus public fields used as input and output registers. A constructor stores its
 * arguments in the upper slots and sets stackTop to 0 and programCounter to -1. Callers then call
 * execute once per opcode. Each opcode pushes constants or stored arguments, combines the top int
 * entries, compares longs or references, or moves a value into result or objectRegister. No bounds
 * are checked, so an index outside 0 to 14 throws ArrayIndexOutOfBoundsException.
 */
package io.weldaria.softpos.kernelsdk;

public class KernelSDKBuilder {
    public double spareDouble;
    public float spareFloat;
    public long spareLong;
    /**
     * Receives the object taken off the stack by opcodes 2 and 8; execute never reads it back.
     */
    public Object objectRegister;
    /**
     * Pushed by opcode 3, and placed in slot 0 when opcode 48 resets the stack.
     */
    public Object initialValue;
    /**
     * Pushed onto the long array by opcode 51, where opcodes 53 and 55 compare it.
     */
    public long longConstant;
    public float floatValue;
    public double doubleValue;
    /**
     * Output written by opcodes 14, 16, 20, 45, 62, 65 and 68; it keeps its last value until one
     * of them runs again.
     */
    public int result;
    /**
     * Input read by opcode 1 as a count of entries to drop, and by opcode 10 as a value to push.
     */
    public int operand;


/**
 * Stores the arguments in object slots 10 and 11; slot 12 stays null, so opcodes 31 and 40 push
 * null for it.
 */
public KernelSDKBuilder( Object first, Object second )
{

   objectStack[10] = first;

   objectStack[11] = second;

   stackTop = 0;
   programCounter = -1;

}
    

/**
 * The int argument goes to intStack slot 13, which opcodes 35 and 38 push.
 */
public KernelSDKBuilder( Object first, Object second, Object third, int number, Object extra )
{

   objectStack[10] = first;

   objectStack[11] = second;

   objectStack[12] = third;

   intStack[13] = number;

   objectStack[14] = extra;

   stackTop = 0;
   programCounter = -1;

}
    

/**
 * intStack slot 13 stays 0 here, so opcodes 35 and 38 push 0 as the number.
 */
public KernelSDKBuilder( Object first, Object second, Object third )
{

   objectStack[10] = first;

   objectStack[11] = second;

   objectStack[12] = third;

   stackTop = 0;
   programCounter = -1;

}
    

/**
 * Only slot 10 is set, so opcodes reading slot 11 or 12 push null until opcode 37, 39 or 70 fills
 * them.
 */
public KernelSDKBuilder( Object first )
{

   objectStack[10] = first;

   stackTop = 0;
   programCounter = -1;

}
    

    /**
     * Operand stacks; slots 10 to 14 also hold the constructor arguments.
     */
    private final int[] intStack = new int[15];
    private final long[] longStack = new long[15]; 
    private final float[] floatStack = new float[15]; 
    private final double[] doubleStack = new double[15];
    private final Object[] objectStack = new Object[15];
    /**
     * Index shared by all five arrays: an int push and an object push at the same depth use the
     * same slot number. The top entry sits at stackTop - 1.
     */
    private int stackTop;
    /**
     * Set by opcode 1 and walked upward by opcodes 2 and 14; it starts at -1, so those two opcodes
     * throw unless opcode 1 has run first.
     */
    private int programCounter;

    // Runs one instruction of the stack machine; returns 0 for a known opcode, else the opcode itself.
    public int execute( int opField )
    {

        switch(opField)
        {

            case 1:
                // Drops operand entries without clearing them and points programCounter at the
                // first dropped slot: with stackTop 5 and operand 2 both become 3, so opcodes 2
                // and 14 then read slots 3 and 4.
                programCounter = (stackTop = stackTop - operand);
               return 0 ;

            case 2:
                // Takes the object at programCounter, nulls that slot and advances programCounter;
                // stackTop is unchanged.
                Object tmp = objectStack[programCounter++];
                objectStack[programCounter - 1] = null;
                objectRegister = tmp;
               return 0 ;

            case 3:
                objectStack[stackTop++] = initialValue;
               return 0 ;

            case 4:
                objectStack[stackTop++] = objectStack[10];
               return 0 ;

            case 5:
                intStack[stackTop++] = 2;
               intStack[stackTop++] = 2;

            
           return 0 ;

            case 6:
                // The remainder replaces the lower entry: 7 and 3 leave 1, and a zero divisor
                // throws ArithmeticException.
                stackTop--;
               intStack[stackTop - 1] %= intStack[stackTop];
               return 0 ;

            case 7:
                objectStack[--stackTop] = null;
               return 0 ;

            case 8:
                // Moves the top object to objectRegister and nulls its slot, but stackTop stays,
                // so the depth still counts that null entry.
                Object objectReturn = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                objectRegister = objectReturn;

            
           return 0 ;

            case 9:
               break;

            case 10:
                intStack[stackTop++] = operand;
               break;

            case 11:
                // The 77 is written above the top, then added into it, so the net effect is top +=
                // 77 with the depth unchanged; 5 becomes 82.
                intStack[stackTop] = 77;
               stackTop++;
                stackTop--;
               intStack[stackTop - 1] += intStack[stackTop];

            
           return 0 ;

            case 12:
                intStack[stackTop] = intStack[stackTop - 1];
               stackTop++;
                return 0 ;

            case 13:
                // Top int modulo 128 in place: 300 becomes 44. Java's % keeps the sign, so -5
                // stays -5.
                intStack[stackTop] = 128;
               stackTop++;
                stackTop--;
               intStack[stackTop - 1] %= intStack[stackTop];

            
           return 0 ;

            case 14:
                // Reads the int at programCounter into result and advances it, as opcode 2 does
                // for objects.
                result = intStack[programCounter++];
               return 0 ;

            case 15:
                intStack[stackTop] = 2;
               stackTop++;
                stackTop--;
               intStack[stackTop - 1] %= intStack[stackTop];

            
           return 0 ;

            case 16:
                stackTop--;
               // Pops and sets result to 1 when the popped int was nonzero; opcode 20 is its
               // inverse.
               result = intStack[stackTop] == 0 ? 0 : 1;

            
           return 0 ;

            case 17:
                intStack[stackTop++] = 21;
               break;

            case 18:
                // Adds the top two ints, then leaves the sum twice with 128 above it. From 100 and
                // 50 the stack ends 150, 150, 128, one entry deeper, and a following opcode 6
                // turns it into 150, 22.
                stackTop--;
               int x = intStack[stackTop - 1];
               x += intStack[stackTop];

               intStack[stackTop - 1] = x;
               intStack[stackTop] = intStack[stackTop - 1];
               stackTop++;
               intStack[stackTop] = 128;
               stackTop++;

            
           return 0 ;

            case 19:
                intStack[stackTop++] = 2;
               break;

            case 20:
                stackTop--;
               result = intStack[stackTop] != 0 ? 0 : 1;

            
           return 0 ;

            case 21:
                intStack[stackTop++] = 25;
               break;

            case 22:
                stackTop--;
               intStack[stackTop - 1] += intStack[stackTop];

            
           return 0 ;

            case 23:
                // Adds 69 and pushes a copy of the sum: 1 becomes 70, 70.
                intStack[stackTop] = 69;
               stackTop++;
                stackTop--;
               intStack[stackTop - 1] += intStack[stackTop];

               intStack[stackTop] = intStack[stackTop - 1];
               stackTop++;

            
           return 0 ;

            case 24:
                intStack[stackTop++] = 128;
               break;

            case 25:
                intStack[stackTop++] = 27;
               break;

            case 26:
                // Keeps the top int and pushes its remainder modulo 128 above it: 300 gives 300,
                // 44.
                intStack[stackTop] = intStack[stackTop - 1];
               stackTop++;
                intStack[stackTop] = 128;
               stackTop++;
                stackTop--;
               intStack[stackTop - 1] %= intStack[stackTop];

            
           return 0 ;

            case 27:
                intStack[stackTop++] = 9;
               break;

            case 28:
                // Pushes 2 twice and reduces them at once, so the net effect is a push of 2 % 2,
                // which is 0.
                intStack[stackTop] = 2;
               stackTop++;
                intStack[stackTop] = 2;
               stackTop++;
                stackTop--;
               intStack[stackTop - 1] %= intStack[stackTop];

            
           return 0 ;

            case 29:
                intStack[stackTop] = 59;
               stackTop++;
                stackTop--;
               intStack[stackTop - 1] += intStack[stackTop];

               intStack[stackTop] = intStack[stackTop - 1];
               stackTop++;

            
           return 0 ;

            case 30:
                intStack[stackTop++] = 125;

            
           return 0 ;

            case 31:
                // The object from slot 12 ends on top.
                objectStack[stackTop++] = objectStack[11];
               objectStack[stackTop++] = objectStack[12];

            
           return 0 ;

            case 32:
                // After reducing the top int modulo 2, a second drop nulls the object slot at that
                // index. Because stackTop is shared, this also discards the remainder just
                // computed, so the depth ends one lower than before.
                intStack[stackTop] = 2;
               stackTop++;

               stackTop--;
               intStack[stackTop - 1] %= intStack[stackTop];

               stackTop--;
               objectStack[stackTop] = null;
               return 0 ;

            case 33:
                intStack[stackTop] = 93;
               stackTop++;
                stackTop--;
               intStack[stackTop - 1] += intStack[stackTop];

               return 0 ;

            case 34:
                intStack[stackTop] = intStack[stackTop - 1];
               stackTop++;
                intStack[stackTop] = 128;
               stackTop++;

               return 0 ;

            case 35:
                // Pushes the slot 13 number, then 1, so a following opcode 36 leaves its lowest
                // bit: 6 gives 0, 7 gives 1.
                intStack[stackTop++] = intStack[13];
               intStack[stackTop] = 1;
               stackTop++;

            
           return 0 ;

            case 36:
                stackTop--;
               intStack[stackTop - 1] &= intStack[stackTop];

               return 0 ;

            case 37:
                // Replaces the stored argument in slot 11 with the popped object.
                Object movedToSlot11 = objectStack[--stackTop];
               objectStack[stackTop] = null;
               objectStack[11] = movedToSlot11;
               return 0 ;

            case 38:
                // Pushes the slot 13 number, then 2, so a following opcode 6 leaves its remainder
                // modulo 2.
                intStack[stackTop++] = intStack[13];
               intStack[stackTop] = 2;
               stackTop++;

            
           return 0 ;

            case 39:
                Object movedToSlot12 = objectStack[--stackTop];
               objectStack[stackTop] = null;
               objectStack[12] = movedToSlot12;
               return 0 ;

            case 40:
                objectStack[stackTop++] = objectStack[10];
               objectStack[stackTop++] = objectStack[11];
               objectStack[stackTop++] = objectStack[12];

            
           return 0 ;

            case 41:
                intStack[stackTop] = 33;
               stackTop++;
                stackTop--;
               intStack[stackTop - 1] += intStack[stackTop];

               intStack[stackTop] = intStack[stackTop - 1];
               stackTop++;

            
           return 0 ;

            case 42:
                intStack[stackTop] = 95;
               stackTop++;
                stackTop--;
               intStack[stackTop - 1] += intStack[stackTop];

               return 0 ;

            case 43:
                // Pushes null, which opcode 62 would report as result 1.
                objectStack[stackTop++] = null;
               return 0 ;

            case 44:
                intStack[stackTop] = 13;
               stackTop++;
                stackTop--;
               intStack[stackTop - 1] += intStack[stackTop];

               return 0 ;

            case 45:
                result = intStack[--stackTop];
               return 0 ;

            case 46:
                intStack[stackTop++] = 1;
               break;

            case 47:
                intStack[stackTop++] = 0;
               break;

            case 48:
                // Nulls each object slot below stackTop, then leaves initialValue as the only
                // entry. Int and long slots are not cleared, and object slots at or above the old
                // stackTop, including stored arguments, are kept.
                for (int i = stackTop - 1; i >= 0; i--)
                {
                    objectStack[i] = null;
                }
                objectStack[0] = initialValue;
                stackTop = 1;
               return 0 ;

            case 49:
                intStack[stackTop++] = 7;
               intStack[stackTop++] = 0;
               intStack[stackTop++] = 0;

            
           return 0 ;

            case 50:
                intStack[stackTop++] = 0;
               intStack[stackTop++] = 110;
               break;

            case 51:
                // Only the long array is written at this index; the int and object arrays keep
                // whatever they held there.
                longStack[stackTop++] = longConstant;
               break;

            case 52:
                longStack[stackTop++] = 0L;
               break;

            case 53:
                // The comparison lands in intStack at the lower index: -1, 0 or 1 as the lower
                // long is less than, equal to or greater than the upper. 3 against 5 gives -1.
                stackTop--;
               long long53Value = longStack[stackTop - 1];
               long long53Ref = longStack[stackTop];
               intStack[stackTop - 1] = long53Value < long53Ref ? -1 : (long53Value == long53Ref ? 0 : 1);

            
           return 0 ;

            case 54:
                intStack[stackTop++] = 13;
               break;

            case 55:
                // Replaces the top long with its sign in intStack at the same index: 5 gives 1, 0
                // gives 0, -2 gives -1. The depth is unchanged.
                longStack[stackTop] = 0L;
               stackTop++;

               stackTop--;
               long long55Value = longStack[stackTop - 1];
               long long55Ref = longStack[stackTop];
               intStack[stackTop - 1] = long55Value < long55Ref ? -1 : (long55Value == long55Ref ? 0 : 1);

            
           return 0 ;

            case 56:
                intStack[stackTop++] = 50;
               intStack[stackTop++] = 48;

            
           return 0 ;

            case 57:
                stackTop--;
               // Subtracts the top int from the one below; after opcode 56 this gives 50 - 48 = 2.
               intStack[stackTop - 1] -= intStack[stackTop];

            
           return 0 ;

            case 58:
                intStack[stackTop++] = 1;
               intStack[stackTop++] = 112;
               break;

            case 59:
                intStack[stackTop++] = 41;
               break;

            case 60:
                // As in opcode 32, the second drop discards the remainder and nulls the object
                // slot at the same index, so the depth falls by two.
                stackTop--;
               intStack[stackTop - 1] %= intStack[stackTop];

               stackTop--;
               objectStack[stackTop] = null;
               return 0 ;

            case 61:
                intStack[stackTop++] = 63;
               break;

            case 62:
                stackTop--;
               Object obj = objectStack[stackTop];
               objectStack[stackTop] = null;
               // Pops an object and sets result to 1 only if it was null.
               result = obj == null ? 1 : 0;

            
           return 0 ;

            case 63:
                intStack[stackTop++] = 31;
               break;

            case 64:
                // Multiplies into the lower int, then reuses the freed index to push the slot 10
                // object, so the depth is unchanged; 6 and 7 leave 42.
                stackTop--;
               intStack[stackTop - 1] *= intStack[stackTop];

               objectStack[stackTop] = objectStack[10];
               stackTop++;

            
           return 0 ;

            case 65:
                // Copies the top int to result without popping it.
                result = intStack[stackTop - 1];
               return 0 ;

            case 66:
                intStack[stackTop] = 29;
               stackTop++;
                stackTop--;
               intStack[stackTop - 1] += intStack[stackTop];

               intStack[stackTop] = intStack[stackTop - 1];
               stackTop++;

            
           return 0 ;

            case 67:
                objectStack[stackTop++] = objectStack[10];
               objectStack[stackTop++] = objectStack[11];

            
           return 0 ;

            case 68:
                // Pops two objects and compares them with ==, so equal but distinct objects give
                // 0, while two nulls give 1.
                stackTop -= 2;
               Object obj1 = objectStack[stackTop];
               objectStack[stackTop] = null;
               Object obj2 = objectStack[stackTop + 1];
               objectStack[stackTop + 1] = null;
               result = obj1 == obj2 ? 1 : 0;

            
           return 0 ;

            case 69:
                objectStack[stackTop++] = objectStack[11];
               return 0 ;

            case 70:
                // Pops the top object into slot 11 and pushes slot 10 in its place, keeping the
                // depth.
                Object replacedInSlot11 = objectStack[--stackTop];
               objectStack[stackTop] = null;
               objectStack[11] = replacedInSlot11;
               objectStack[stackTop++] = objectStack[10];

            
           return 0 ;

            case 71:
                intStack[stackTop++] = 85;
               break;

            case 72:
                intStack[stackTop] = 85;
               stackTop++;
                stackTop--;
               intStack[stackTop - 1] += intStack[stackTop];

               intStack[stackTop] = intStack[stackTop - 1];
               stackTop++;

            
           return 0 ;

            case 73:
                intStack[stackTop++] = 37;
               break;

            case 74:
                stackTop--;
               // Adds the top two ints and duplicates the sum: 2 and 3 become 5, 5.
               intStack[stackTop - 1] += intStack[stackTop];

               intStack[stackTop] = intStack[stackTop - 1];
               stackTop++;
               return 0 ;

            case 75:
                intStack[stackTop++] = 78;
               break;

            case 76:
                intStack[stackTop++] = 88;
               break;

            case 77:
                intStack[stackTop++] = 97;
               break;

            case 78:
                intStack[stackTop++] = 7;
               break;

            case 79:
                intStack[stackTop++] = 45;
               break;

            case 80:
                intStack[stackTop++] = 8;
               break;
            // An unknown opcode comes back unchanged, so a nonzero return marks it. Opcode 0 has
            // no case and returns 0, the same as a handled opcode.
            default:
                return opField;
         }
         // Reached by the cases that end with break instead of their own return.
         return 0;
    }


}
