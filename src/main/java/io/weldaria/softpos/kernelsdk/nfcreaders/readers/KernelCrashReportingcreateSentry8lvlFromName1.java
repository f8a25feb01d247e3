/*
 * Runs a second stack machine of the same kind with five slots: execute applies one opcode to
 * shared-index stacks and writes popped ints into flag or popped objects into lastPopped. The
 * constructors seed object slot 3 and optionally int slot 4, and callers set operand and
 * inputObject before the opcodes that read them.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

// Small stack machine: execute runs one opcode and returns 0, or the opcode itself when it is unknown.
public class KernelCrashReportingcreateSentry8lvlFromName1{
 private final int[] intStack=new int[5];
 private final long[] longStack=new long[5];
 private final float[] floatStack=new float[5];
 private final double[] doubleStack=new double[5];
 private final Object[] objectStack=new Object[5];
 private int stackTop;
 private int popIndex;
 public long longRegister;
 public long longRegister2;
 public float floatRegister;
 public float floatRegister2;
 public double doubleRegister;
 public double doubleRegister2;
 public Object lastPopped;
 public int flag;
 public int execute(int instr){
 switch(instr){
 case 2:
  // Sets both indices to stackTop minus operand, so opcodes 3 and 5 then read upward from that
  // point.
  popIndex=(stackTop-=operand);
  break;
 case 25:
  objectStack[stackTop=stackTop-1]=null;
  break;
 case 1:
  // Pushes the constructor's object from slot 3.
  objectStack[stackTop++]=objectStack[3];
  break;
 case 7:
  intStack[stackTop++]=2;
  break;
 case 27:
  intStack[stackTop++]=128;
  break;
 case 17:
  intStack[stackTop++]=0;
  break;
 case 6:
  intStack[stackTop++]=1;
  break;
 case 21:
  lastPopped=objectStack[stackTop-1];
  objectStack[stackTop-1]=null;
  break;
 case 4:
  objectStack[stackTop++]=inputObject;
  break;
 case 3:
  lastPopped=objectStack[popIndex++];
  objectStack[popIndex-1]=null;
  break;
 case 18:
  intStack[stackTop++]=29;
  break;
 case 10:
  intStack[stackTop++]=operand;
  break;
 case 11:
  intStack[stackTop++]=105;
  break;
 case 12:
  --stackTop;
  // Sums the top two ints, duplicates the sum and pushes 128: 5 and 3 become 8, 8, 128.
  intStack[stackTop-1]=intStack[stackTop-1]+intStack[stackTop];
  intStack[stackTop]=intStack[stackTop-1];
  ++stackTop;
  intStack[stackTop++]=128;
  break;
 case 22:
  intStack[stackTop++]=37;
  break;
 case 8:
  intStack[stackTop++]=2;
  --stackTop;
  intStack[stackTop-1]=intStack[stackTop-1]%intStack[stackTop];
  // After the remainder, drops one more entry and clears its object slot, removing both operands.
  objectStack[--stackTop]=null;
  break;
 case 26:
  intStack[stackTop++]=77;
  --stackTop;
  // With x = 20 on top, leaves 97, 97 and stackTop one higher.
  intStack[stackTop-1]=intStack[stackTop-1]+intStack[stackTop];
  intStack[stackTop]=intStack[stackTop-1];
  stackTop++;
  break;
 case 20:
  intStack[stackTop++]=128;
  --stackTop;
  intStack[stackTop-1]=intStack[stackTop-1]%intStack[stackTop];
  break;
 case 15:
  intStack[stackTop++]=2;
  --stackTop;
  intStack[stackTop-1]=intStack[stackTop-1]%intStack[stackTop];
  break;
 case 19:
  --stackTop;
  intStack[stackTop-1]=intStack[stackTop-1]+intStack[stackTop];
  intStack[stackTop]=intStack[stackTop-1];
  ++stackTop;
  break;
 case 14:
  // Records 1 for any nonzero popped int and 0 for zero; opcode 28 records the inverse.
  flag=intStack[--stackTop]==0?0:1;
  break;
 case 16:
  flag=intStack[--stackTop];
  break;
 case 24:
  --stackTop;
  intStack[stackTop-1]=intStack[stackTop-1]/intStack[stackTop];
  break;
 case 13:
  --stackTop;
  intStack[stackTop-1]=intStack[stackTop-1]%intStack[stackTop];
  break;
 case 9:
  break;
 case 29:
  {
   int i=stackTop-1;
   while(i>=0){
    objectStack[i]=null;
    --i;
   }
   // All lower object slots, including slot 3, are cleared first, so inputObject is the only entry
   // left.
   objectStack[0]=inputObject;
   stackTop=1;
   break;
  }
 case 5:
  // Reads the int at popIndex without changing stackTop; before opcode 2 this index is -1 and
  // throws.
  flag=intStack[popIndex++];
  break;
 case 28:
  flag=intStack[--stackTop]!=0?0:1;
  break;
 default:
  return instr;
 }
 return 0;
}
 public Object inputObject;
 public int operand;

 public KernelCrashReportingcreateSentry8lvlFromName1(Object object, int level){
  objectStack[3]=object;
  intStack[4]=level;
  popIndex=-1;
  stackTop=0;
 }
 /**
  * Leaves int slot 4 at zero.
  */
 public KernelCrashReportingcreateSentry8lvlFromName1(Object object){
  objectStack[3]=object;
  popIndex=-1;
  stackTop=0;
 }
}
