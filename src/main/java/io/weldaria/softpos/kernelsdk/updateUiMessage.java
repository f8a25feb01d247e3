/*
 * Interprets integer tags as instructions for a small stack machine whose int, long, float, double
 * and Object arrays have six slots each and share one stackTop index. A caller sets operand where
 * an instruction needs it, calls execute once per tag, and reads the outcomes from intResult or
 * result. The constructors put arguments into object slots 4 and 5, which several instructions
 * copy onto the stack. Those slots are part of the same array as the stack, so a stack more than
 * four deep overwrites them.
 */
package io.weldaria.softpos.kernelsdk;

public class updateUiMessage {
   public long longField ;
   public float floatField ;
   public double doubleField ;
   public Object primary ;
    public float floatResult ;
   public long longValue ;

    public double doubleValue ;
     /**
      * Set by the test, pop and peek instructions; the tests store 0 or 1.
      */
     public int intResult ;
    /**
     * Set by instructions 3 and 7, which also clear the object slot they read.
     */
    public Object result ;

   /**
    * Pushing a seventh value makes the next write throw ArrayIndexOutOfBoundsException.
    */
   private final int[] intStack = new int[6];
   private final long[] longStack = new long[6];
   private final float[] floatStack = new float[6];
   private final double[] doubleStack = new double[6];
   private final Object[] objectStack = new Object[6];
   private int stackTop;
   /**
    * Read by instructions 3 and 12, each of which advances it by one; only instruction 2 sets it,
    * to the stackTop left after the pop.
    */
   private int programCounter;
   /**
    * Read by instruction 2 as a count of slots to drop and by instruction 9 as a value to push.
    */
   public int operand ;
// Runs one instruction of a small stack machine; returns 0 when the tag
// is handled, otherwise the tag itself.
public int execute(int tag) {
	switch(tag) {
case 11: // %
// Copies the top value, pushes 128 and reduces the copy modulo 128, so a top of 300 leaves 300 and
// 44.
intStack[stackTop] = intStack[stackTop - 1];
stackTop++;
intStack[stackTop++] = 128;
intStack[stackTop - 2 ]%= intStack[--stackTop];
break;
case 14: // %
intStack[stackTop -2 ]%= intStack[-- stackTop];
break;
case 1:
objectStack[stackTop++] = objectStack[4];
break;
case 2:
// With stackTop 5 and operand 3, both stackTop and programCounter become 2.
stackTop -= operand;
programCounter = stackTop;
break;
case 3:
result = objectStack[programCounter++];objectStack[programCounter-1]= null;
break;
case 4:
objectStack[stackTop++] = primary;
break;
case 5: // %
// Pushes 2 % 2, so the net effect is a single 0 on the stack.
intStack[stackTop++] =2  ;
intStack[stackTop++] =2  ;
intStack[stackTop - 2 ]%= intStack[--stackTop];
break;
case 6:
stackTop--;
objectStack[stackTop]= null; // for gc
break;
case 7:
result = objectStack[stackTop - 1];
objectStack[stackTop - 1] = null;
break;
case 8:
break;
case 9:
intStack[stackTop++] = operand;
break;
case 12:
intResult = intStack[programCounter++];
break;
case 10:
intStack[stackTop++] =13  ;
// Adds 13 to the top value in place, so 5 becomes 18.
intStack[stackTop-2] += intStack[stackTop-1];
stackTop--;
break;
case 13:
intStack[stackTop++] =2  ;
break;
case 24: // %
intStack[stackTop++] =128  ;
intStack[stackTop - 2 ]%= intStack[--stackTop];

break;
case 20:
    // Nulls every object slot below the current top, which includes slots 4 and 5 when the top is
    // above them, then leaves primary as the only entry.
    for(int i = stackTop -1; i> -1;i--) objectStack[i] = null;
    stackTop = 0;
    objectStack[stackTop++] = primary;


    break;
case 21:
intStack[stackTop++] =2  ;
intStack[stackTop++] =2  ;
    break;
case 22: // %
intStack[stackTop -2 ]%= intStack[--stackTop];
objectStack[--stackTop]= null; // for gc
break;
case 26:
// Adds the top two values, copies the sum and pushes 128, so 3, 4 becomes 7, 7, 128.
intStack[stackTop-2] +=intStack[--stackTop];
intStack[stackTop] = intStack[stackTop-1];
stackTop++;
intStack[stackTop++] = 128  ;
break;
case 16:
objectStack[stackTop++] = null;

break;
case 41:
intStack[stackTop-2] *=intStack[--stackTop];
break;
case 53:
// Adds 41 to the top and leaves the sum twice, so 1 becomes 42, 42.
intStack[stackTop++] = 41;
intStack[stackTop-2] += intStack[stackTop-1];
intStack[stackTop -1 ] = intStack[stackTop-2];
break;
case 44:
intStack[stackTop++] = 25;
intStack[stackTop-2] += intStack[stackTop-1];
intStack[stackTop -1 ] = intStack[stackTop-2];
break;
case 30:
intStack[stackTop++] = 123;
intStack[stackTop-2] += intStack[stackTop-1];
stackTop--;
break;
case 46:
intStack[stackTop++] = 48;
intStack[stackTop++] = 0;
break;
case 19:
intStack[stackTop++] = 72;
break;
case 27:
intStack[stackTop++]= 27;
break;
case 56:
intStack[stackTop++]= 93;
break;
case 39:
intStack[stackTop++]= 0;
break;
case 18:
intStack[stackTop++]= 80;
break;
case 17:
intResult = intStack[--stackTop];
break;
case 38:
intResult = --stackTop;
// Pops an object, storing 0 if it was non-null and 1 if it was null.
intResult = (objectStack[intResult] != null) ? 0 : 1;
objectStack[stackTop] = null;
break;
case 29:
intResult = --stackTop;
// Pops an int, storing 0 if it was zero and 1 otherwise; instruction 15 stores the reverse.
intResult = (intStack[intResult] == 0) ? 0 : 1;
break;
case 15:
intResult = intStack[--stackTop];
intResult = (intResult != 0) ? 0 : 1;
break;
case 50:
stackTop -= 2;
Object first = objectStack[stackTop];
objectStack[stackTop] = null; // for gc
Object second = objectStack[stackTop + 1];
objectStack[stackTop + 1] = null; // for gc
// Pops two objects and compares references, not equals, storing 1 only when they are the same
// object.
intResult = (first != second) ? 0 : 1;
break;
case 34:
intStack[stackTop++] =9  ;
break;
case 35:
intStack[stackTop++] = 77;
break;
case 55:
intStack[stackTop++] = 51;
intStack[stackTop-2] += intStack[--stackTop];
break;
case 23:
intStack[stackTop++] = 55;
intStack[stackTop-2] += intStack[stackTop-1];
intStack[stackTop -1 ] = intStack[stackTop-2];
break;
case 45:
intStack[stackTop++] = 69;
break;

case 47:
// Divides the second value by the top one, throwing ArithmeticException on a zero divisor, then
// also drops one object slot.
intStack[stackTop -2 ] /= intStack[--stackTop];
objectStack[--stackTop]= null; // for gc
break;
case 52: // move the top object into slot 5 and replace it with slot 4
stackTop--;
objectStack[5] = objectStack[stackTop];
objectStack[stackTop]= null; // for gc
stackTop++;
objectStack[stackTop - 1] = objectStack[4];
break;
case 28:
intStack[stackTop -2 ]+= intStack[--stackTop]; // add top two elements
break;
case 51:
stackTop++;
objectStack[stackTop - 1] = objectStack[5];
break;
case 36:
intStack[stackTop++] =41  ;
break;
case 40:
intStack[stackTop++] =31  ;
break;
case 31:
intStack[stackTop] =intStack[stackTop-1];
stackTop++;
break;
case 37:
intStack[stackTop++]= 71;
break;
case 54:
intStack[stackTop++] =128  ;
break;
case 25:
intStack[stackTop++]= 5;
break;
case 42:
intStack[stackTop++] =31  ;
// Multiplies the top value by 31 and then pushes the object in slot 4.
intStack[stackTop - 2 ]*= intStack[--stackTop];
objectStack[stackTop++] = objectStack[4];
break;
case 43:
intResult = intStack[stackTop - 1];
break;
case 32: // %
intStack[stackTop++] =2  ;
intStack[stackTop - 2 ]%= intStack[--stackTop];
break;
case 33:
Object array = objectStack[stackTop - 1];
objectStack[stackTop - 1] = null; // for gc
// Throws ClassCastException unless the top object is an int array; the length goes into the int
// slot that the following pop leaves above stackTop.
intStack[stackTop - 1] = ((int []) array).length;
stackTop--;
objectStack[stackTop] = null; // for gc
break;
case 48:
intStack[stackTop++] = 1;

break;
case 49: // push slots 4 and 5
stackTop++;
objectStack[stackTop - 1] = objectStack[4];
objectStack[stackTop] = objectStack[5];
stackTop++;
break;

default:   return tag;
        }
        return 0;

        }

    // slots 4 and 5 hold the arguments; the program counter starts before the stack
    public updateUiMessage(Object p, Object l) {

    	objectStack[4] = p;
    	objectStack[5] = l;
    	stackTop = 0;
        // Starts one slot before the stack, so instruction 2 needs to run before instructions 3
        // and 12 read through it.
        programCounter = -1;
    }
    public updateUiMessage(Object p) {
        // Slot 5 is left null here, so instructions 49 and 51 push null.
        objectStack[4] = p;
        stackTop = 0;
        programCounter = -1;
    }

}
