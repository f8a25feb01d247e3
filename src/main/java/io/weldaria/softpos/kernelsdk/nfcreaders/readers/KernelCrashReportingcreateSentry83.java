/*
 * Runs a small stack machine one opcode per call to execute, over typed stack arrays that share
 * one top index. Opcodes push constants, the operand or stored objects, apply remainder, sum or
 * quotient to the top two ints, and move popped values into comparisonResult or lastPopped. The
 * constructors seed fixed slots and reset both indices, and callers set operand and inputObject
 * before the opcodes that read them.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

// Small stack machine: execute runs one opcode and returns 0, or the opcode itself when it is unknown.
public class KernelCrashReportingcreateSentry83{
 /**
  * All five arrays are indexed by the same stackTop, so int and object pushes advance one shared
  * position; a seventh push throws ArrayIndexOutOfBoundsException.
  */
 private final int[] intStack=new int[6];
 private final long[] longStack=new long[6];
 private final float[] floatStack=new float[6];
 private final double[] doubleStack=new double[6];
 private final Object[] objectStack=new Object[6];
 private int stackTop;
 private int popIndex;
 public int comparisonResult;
 public long longRegister;
 public long longRegister2;
 public float floatRegister;
 public float floatRegister2;
 public double doubleRegister;
 public double doubleRegister2;
 public Object lastPopped;
 public int execute(int instr){
 switch(instr){
 case 2:
  // Drops operand entries and makes the new top the start of the window that opcodes 3 and 15 read
  // upward; with stackTop 4 and operand 2, both become 2.
  popIndex=(stackTop-=operand);
  break;
 case 7:
  objectStack[stackTop=stackTop-1]=null;
  break;
 case 1:
  // Pushes the object the constructor stored in slot 4, which later pushes past slot 4 overwrite.
  objectStack[stackTop++]=objectStack[4];
  break;
 case 29:
  intStack[stackTop++]=2;
  break;
 case 22:
  intStack[stackTop++]=128;
  break;
 case 37:
  objectStack[stackTop++]=null;
  break;
 case 25:
  intStack[stackTop++]=0;
  break;
 case 18:
  lastPopped=objectStack[stackTop-1];
  objectStack[stackTop-1]=null;
  break;
 case 4:
  objectStack[stackTop++]=inputObject;
  break;
 case 3:
  // Takes the entry at popIndex, clears it and moves up one, so repeated calls walk the window in
  // push order.
  lastPopped=objectStack[popIndex++];
  objectStack[popIndex-1]=null;
  break;
 case 10:
  intStack[stackTop++]=operand;
  break;
 case 27:
  {
   // Clears every object slot below the top, including seeded slots 4 and 5 once the stack has
   // reached them, then leaves inputObject as the only entry.
   int i=stackTop-1;
   while(i>=0){
    objectStack[i]=null;
    --i;
   }
   objectStack[0]=inputObject;
   stackTop=1;
   break;
  }
 case 28:
  objectStack[stackTop++]=objectStack[5];
  break;
 case 11:
  intStack[stackTop++]=79;
  break;
 case 33:
  intStack[stackTop++]=3;
  break;
 case 8:
  intStack[stackTop++]=2;
  intStack[stackTop++]=2;
  --stackTop;
  // Pushes 2 % 2, which is 0, leaving stackTop one higher.
  intStack[stackTop-1]%=intStack[stackTop];
  break;
 case 13:
  intStack[stackTop]=intStack[stackTop-1];
  stackTop++;
  intStack[stackTop++]=128;
  break;
 case 17:
  intStack[stackTop++]=2;
  --stackTop;
  intStack[stackTop-1]=intStack[stackTop-1]%intStack[stackTop];
  break;
 case 32:
  intStack[stackTop++]=128;
  --stackTop;
  intStack[stackTop-1]=intStack[stackTop-1]%intStack[stackTop];
  break;
 case 14:
  --stackTop;
  intStack[stackTop-1]=intStack[stackTop-1]%intStack[stackTop];
  break;
 case 30:
  --stackTop;
  intStack[stackTop-1]=intStack[stackTop-1]%intStack[stackTop];
  // Lowers the top once more and clears that object slot, so both operands are removed and the
  // remainder is left just above the new top.
  objectStack[--stackTop]=null;
  break;
 case 36:
  intStack[stackTop++]=87;
  --stackTop;
  // Adds 87 to the top and duplicates the sum, so x = 10 leaves 97, 97; opcodes 38, 31, 35 and 21
  // do the same with other constants.
  intStack[stackTop-1]=intStack[stackTop-1]+intStack[stackTop];
  intStack[stackTop]=intStack[stackTop-1];
  stackTop++;
  break;
 case 38:
  intStack[stackTop++]=29;
  --stackTop;
  intStack[stackTop-1]=intStack[stackTop-1]+intStack[stackTop];
  intStack[stackTop]=intStack[stackTop-1];
  stackTop++;
  break;
 case 12:
  --stackTop;
  intStack[stackTop-1]=intStack[stackTop-1]+intStack[stackTop];
  break;
 case 34:
  --stackTop;
  intStack[stackTop-1]=intStack[stackTop-1]+intStack[stackTop];
  intStack[stackTop]=intStack[stackTop-1];
  ++stackTop;
  intStack[stackTop++]=128;
  break;
 case 26:
  intStack[stackTop++]=1;
  break;
 case 39:
  intStack[stackTop++]=85;
  break;
 case 15:
  comparisonResult=intStack[popIndex++];
  break;
 case 40:
  intStack[stackTop++]=57;
  break;
 case 31:
  intStack[stackTop++]=39;
  --stackTop;
  intStack[stackTop-1]=intStack[stackTop-1]+intStack[stackTop];
  intStack[stackTop]=intStack[stackTop-1];
  stackTop++;
  break;
 case 6:
  objectStack[stackTop]=objectStack[stackTop-1];
  stackTop++;
  break;
 case 35:
  intStack[stackTop++]=23;
  --stackTop;
  intStack[stackTop-1]=intStack[stackTop-1]+intStack[stackTop];
  intStack[stackTop]=intStack[stackTop-1];
  stackTop++;
  break;
 case 19:
  intStack[stackTop++]=98;
  intStack[stackTop++]=0;
  break;
 case 9:
  break;
 case 24:
  comparisonResult=intStack[--stackTop];
  break;
 case 41:
  intStack[stackTop++]=96;
  break;
 case 16:
  comparisonResult=intStack[--stackTop]==0?0:1;
  break;
 case 5:
  // Records 1 for a non-null object and clears the slot so the stack keeps no reference.
  comparisonResult=objectStack[--stackTop]==null?0:1;
  objectStack[stackTop]=null;
  break;
 case 21:
  intStack[stackTop++]=75;
  --stackTop;
  intStack[stackTop-1]=intStack[stackTop-1]+intStack[stackTop];
  intStack[stackTop]=intStack[stackTop-1];
  stackTop++;
  break;
 case 42:
  intStack[stackTop++]=31;
  break;
 case 23:
  comparisonResult=intStack[--stackTop]!=0?0:1;
  break;
 case 20:
  --stackTop;
  // Quotient truncates toward zero and a zero divisor throws ArithmeticException.
  intStack[stackTop-1]=intStack[stackTop-1]/intStack[stackTop];
  objectStack[--stackTop]=null;
  break;
 default:
  return instr;
 }
 return 0;
}
 public Object inputObject;
 public int operand;

 public KernelCrashReportingcreateSentry83(Object object, Object object2){
  objectStack[4]=object;
  objectStack[5]=object2;
  // Opcode 2 must run before opcodes 3 and 15, which otherwise index -1 and throw.
  popIndex=-1;
  stackTop=0;
 }
 /**
  * Stores level in int slot 5 instead of a second object, leaving object slot 5 null.
  */
 public KernelCrashReportingcreateSentry83(Object object, int level){
  objectStack[4]=object;
  intStack[5]=level;
  popIndex=-1;
  stackTop=0;
 }
}
