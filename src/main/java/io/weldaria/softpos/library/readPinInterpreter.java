/*
 * Runs a small stack machine whose typed stacks are parallel arrays of 13 slots each, with the
 * constructor arguments parked in slots 9 to 12. A caller builds an instance and then feeds
 * opcodes one at a time to execute. Before an opcode that reads operand or objectRegister, the
 * caller sets that field; afterward it reads flag, objectResult or longResult. One stackTop index
 * is shared by all five arrays, so an int push and an object push land at different indices of
 * different arrays. pc starts at -1 and only becomes a usable read position once opcode 2 has run;
 * opcodes 3, 12 and 58 then read forward from it.
 */
package io.weldaria.softpos.library;

/**
 * Stack machine that runs a virtualized method one opcode at a time.
 */
public class readPinInterpreter
{
  /**
   * All typed stacks are indexed by the same stackTop, so a slot number means the same position in
   * every array; which array holds the live value depends on the opcode that wrote it.
   */
  private final int[] intStack;
  private final float[] floatStack;
  private final long[] longStack;
  private final double[] doubleStack;
  private final Object[] objectStack;
  /**
   * Read cursor separate from stackTop: opcode 2 sets it, and opcodes 3, 12 and 58 read at it and
   * then advance it by one.
   */
  private int pc;
  /**
   * Index of the next free slot, not of the top value; the top value sits at stackTop - 1.
   */
  private int stackTop;
  /**
   * Set by opcodes 12, 13, 18, 23 and 63 as the outcome of a test or a popped int, for the caller
   * to branch on.
   */
  public int flag;
  public Object objectResult;
  public long longResult;
  public float floatResult;
  public double doubleResult;
  /**
   * Input slot the caller fills before opcodes 4 and 26, which copy it onto the object stack.
   */
  public Object objectRegister;
  /**
   * Input the caller sets before opcode 2 (number of slots to drop) and opcode 9 (int to push).
   */
  public int operand;
  public long longTemp;
  public float floatTemp;
  public double doubleTemp;
  
  public readPinInterpreter(Object firstArgument, Object secondArgument, int intArgument, Object thirdArgument)
  {
    this.intStack = new int[13];
    this.longStack = new long[13];
    this.floatStack = new float[13];
    this.doubleStack = new double[13];
    this.objectStack = new Object[13];
    
    // Arguments sit at fixed slots 9 to 12 above the working area, so pushes starting from slot 0
    // can hold nine values before one lands on an argument slot. The int argument goes to
    // intStack[11] while objectStack[11] stays null.
    this.objectStack[9] = firstArgument;
    this.objectStack[10] = secondArgument;
    this.intStack[11] = intArgument;
    this.objectStack[12] = thirdArgument;
    this.stackTop = 0;
    // With pc at -1, opcode 2 must run before 3, 12 or 58, since those index the stacks at pc.
    this.pc = -1;
  }
  
  /**
   * Runs one instruction. Returns 0 when the opcode was handled, otherwise the opcode itself.
   */
  public int execute(int opcode)
  {
    // A return of 0 tells the caller the opcode was handled here. Any unknown opcode is handed
    // back unchanged so the caller can deal with it another way.
    switch (opcode)
    {
    case 1: 
      this.objectStack[this.stackTop] = this.objectStack[9];
      this.stackTop += 1;
      return 0;
    case 2: 
      // Drops operand slots and points pc at the first dropped slot, so the dropped values can
      // still be read in order. Example: stackTop 5 and operand 2 give stackTop 3 and pc 3, and pc
      // then walks slots 3 and 4.
      this.stackTop -= this.operand;
      this.pc = this.stackTop;
      return 0;
    case 3: 
    {
      Object objectStackValue  = this.objectStack[this.pc];
      // Clearing the slot after taking its value leaves no second reference to the object on the
      // stack.
      this.objectStack[this.pc] = null;
      this.objectResult = objectStackValue;
      this.pc += 1;
      break;
    }
    case 4: 
      this.objectStack[(this.stackTop++)] = this.objectRegister;
      return 0;
    case 5: 
      this.intStack[(this.stackTop++)] = 2;
      return 0;
    case 6:
      // The 2 is written to the free slot only as scratch. The remainder replaces slot stackTop -
      // 1, and then stackTop drops onto that slot and clears its object entry. Example: top 7
      // leaves 1 in that slot.
      this.intStack[this.stackTop] = 2;
      this.intStack[(this.stackTop - 1)] = (this.intStack[(this.stackTop - 1)] % this.intStack[this.stackTop]);
      this.objectStack[(--this.stackTop)] = null;
      return 0;
    case 7: 
      return 0;
    case 8: 
      // Takes the top object without popping: stackTop is unchanged and only the object entry is
      // cleared.
      this.objectResult = this.objectStack[(this.stackTop - 1)];
      this.objectStack[(this.stackTop - 1)] = null;
      break;
    case 9: 
      this.intStack[(this.stackTop++)] = this.operand;
      return 0;
    case 10: 
      this.intStack[this.stackTop] = 47;
      this.intStack[(this.stackTop - 1)] += 47;
      return 0;
    case 11: 
      // Pushes the top value mod 128 and leaves 128 in the slot above without counting it.
      // Example: top 300 pushes 44. Java's % keeps the sign, so -5 pushes -5.
      this.intStack[this.stackTop] = (this.intStack[(this.stackTop - 1)] % 128);
      this.intStack[this.stackTop + 1] = 128;
      this.stackTop += 1;
      return 0;
    case 12: 
      this.flag = this.intStack[(this.pc++)];
      return 0;
    case 13: 
      // Pops an int and sets flag to 1 only when it was zero; opcode 18 is the reverse test.
      int flag = this.intStack[--this.stackTop];
      this.flag = (flag == 0 ? 1 : 0);
      return 0;
    case 14:
      this.intStack[this.stackTop] = 2;
      this.intStack[(this.stackTop - 1)] = (this.intStack[(this.stackTop - 1)] % 2);
      return 0;
    case 15: 
      this.intStack[(this.stackTop - 1)] += 39;
      this.intStack[this.stackTop] = this.intStack[(this.stackTop - 1)];
      this.stackTop += 1;
      return 0;
    case 16: 
      this.intStack[(this.stackTop++)] = 128;
      return 0;
    case 17: 
      // The left-hand index is evaluated with the old stackTop before --stackTop runs. This
      // computes second % top into the second slot and pops once. Example: 10, 3 leaves 1.
      this.intStack[(this.stackTop - 2)] = (this.intStack[(this.stackTop - 2)] % this.intStack[(--this.stackTop)]);
      return 0;
    case 18: 
     int flag1 = this.intStack[--this.stackTop];
    this.flag = (flag1 == 0 ? 0 : 1);
      return 0;
    case 19: 
      this.intStack[(this.stackTop++)] = 55;
      return 0;
    case 20: 
      // Adds the top into the second slot, copies the sum over the top and pushes 128. Example: 5,
      // 7 becomes 12, 12, 128.
      this.intStack[(this.stackTop - 2)] += this.intStack[(this.stackTop - 1)];
      this.intStack[(this.stackTop - 1)] = this.intStack[(this.stackTop - 2)];
      this.intStack[(this.stackTop++)] = 128;
      return 0;
    case 21: 
      this.intStack[this.stackTop] = 28;
      this.stackTop += 1;
      
      this.intStack[this.stackTop] = 0;
      
      this.intStack[(this.stackTop - 1)] /= this.intStack[this.stackTop];
      return 0;
    case 22: 
      this.objectStack[(--this.stackTop)] = null;
      return 0;
    case 23: 
      this.flag = this.intStack[(--this.stackTop)];
      return 0;
    case 24: 
      this.intStack[(this.stackTop++)] = 22;
      return 0;
    case 25: 
      this.intStack[(this.stackTop++)] = 26;
      return 0;
    case 26: 
      // Only the object entries are cleared; int, long, float and double slots keep their old
      // contents.
      for (int slot = this.stackTop - 1; slot >= 0; slot--) {
        this.objectStack[slot] = null;
      }
      this.stackTop = 1;
      // After the reset, the stack holds just objectRegister at slot 0.
      this.objectStack[0] = this.objectRegister;
      return 0;
    case 27: 
      this.intStack[this.stackTop] = 2;
      this.stackTop += 1;
      this.intStack[this.stackTop] = 2;
      this.stackTop += 1;
      
      return 0;
    case 28: 
      this.intStack[this.stackTop] = 117;
      this.intStack[(this.stackTop - 1)] += 117;
      return 0;
    case 29:
      this.intStack[this.stackTop] = this.intStack[(this.stackTop - 1)];
      this.stackTop += 1;
      
      return 0;
    case 30: 
      this.intStack[(this.stackTop++)] = 31;
      return 0;
    case 31: 
      this.intStack[(this.stackTop - 2)] += this.intStack[(this.stackTop - 1)];
      this.intStack[(this.stackTop - 1)] = this.intStack[(this.stackTop - 2)];
      return 0;
    case 32:
      this.intStack[this.stackTop] = 128;
      this.intStack[(this.stackTop - 1)] %= 128;
      return 0;
    case 33: 
      this.objectStack[(this.stackTop++)] = null;
      return 0;
    case 34: 
      this.intStack[(this.stackTop++)] = 76;
      return 0;
    case 35: 
      this.intStack[(this.stackTop++)] = 40;
      return 0;
    case 36: 
      this.objectStack[(this.stackTop++)] = this.objectStack[10];
      return 0;
    case 37: 
      this.objectStack[(this.stackTop++)] = this.objectStack[12];
      return 0;
    case 38:
      this.objectStack[this.stackTop] = null;
      this.stackTop += 1;
      this.objectStack[(this.stackTop)] = null;
      this.stackTop += 1;
      this.objectStack[this.stackTop] = this.objectStack[9];
      this.stackTop += 1;
      return 0;
    case 39: 
      this.intStack[(this.stackTop++)] = 3;
      return 0;
    case 40: 
      this.objectStack[(this.stackTop - 1)] = null;
      this.objectStack[(this.stackTop - 1)] = this.objectStack[9];
      return 0;
    case 41: 
      this.intStack[(this.stackTop++)] = this.intStack[11];
      this.objectStack[(this.stackTop++)] = this.objectStack[12];
      return 0;
    case 42: 
      this.intStack[this.stackTop] = 59;
      this.intStack[(this.stackTop - 1)] += 59;
      return 0;
    case 43:
      this.intStack[this.stackTop] = this.intStack[(this.stackTop - 1)];
      this.stackTop += 1;
      
      this.intStack[this.stackTop] = 128;
      this.stackTop += 1;
      return 0;
    case 44: 
      this.intStack[(this.stackTop++)] = 47;
      return 0;
    case 45: 
      this.intStack[(this.stackTop++)] = 0;
      return 0;
    case 46: 
      // Same evaluation order as opcode 17, but with integer division truncating toward zero (7 /
      // 2 gives 3, -7 / 2 gives -3). A second pop then clears that slot's object entry.
      this.intStack[(this.stackTop - 2)] /= this.intStack[(--this.stackTop)];
      this.objectStack[(--this.stackTop)] = null;
      return 0;
    case 47: 
      this.intStack[(this.stackTop++)] = 11;
      return 0;
    case 48: 
      this.intStack[(this.stackTop++)] = 56;
      return 0;
    case 49: 
      this.intStack[this.stackTop] = 22;
      // The >> shift is arithmetic and keeps the sign. The shift count is then overwritten by 1805
      // and pushed.
      this.intStack[(this.stackTop - 1)] >>= this.intStack[this.stackTop];
      this.intStack[(this.stackTop++)] = 1805;
      return 0;
    case 50: 
      this.intStack[this.stackTop] = 24;
      this.intStack[(this.stackTop - 1)] >>= this.intStack[this.stackTop];
      return 0;
    case 51: 
      this.intStack[(this.stackTop - 2)] -= this.intStack[(this.stackTop - 1)];
      // Casting to char keeps the low 16 bits as an unsigned value. Example: 3 - 5 = -2 becomes
      // 65534. The subtrahend slot is then replaced with 29 without popping.
      this.intStack[(this.stackTop - 2)] = ((char)this.intStack[(this.stackTop - 2)]);
      this.intStack[(this.stackTop - 1)] = 29;
      return 0;
    case 52: 
      this.intStack[(this.stackTop++)] = 0;
      return 0;
    case 53: 
      // The compound assignment fixes its target slot (stackTop - 2) before --stackTop runs, so
      // this is second += top with one pop. Example: 4, 6 gives 10.
      this.intStack[(this.stackTop - 2)] += this.intStack[(--this.stackTop)];
      return 0;
    case 54: 
      this.intStack[(this.stackTop++)] = 65;
      return 0;
    case 55: 
      this.intStack[(this.stackTop++)] = 61;
      return 0;
    case 56: 
      this.intStack[(this.stackTop++)] = 1;
      return 0;
    case 57: 
      this.intStack[(this.stackTop++)] = 30;
      return 0;
    case 58: 
      this.longResult = this.longStack[(this.pc++)];
      return 0;
    case 59: 
      this.longStack[(this.stackTop++)] = 0L;
      return 0;
    case 60: 
      this.intStack[this.stackTop - 2] += this.intStack[this.stackTop - 1];
      this.intStack[this.stackTop - 1] = 0;
      this.stackTop ++;
      this.intStack[this.stackTop - 1] = 0;
      return 0;
    case 61:
     // Masks the top to 16 bits as opcode 51 does, then pushes 11 and 0.
     this.intStack[this.stackTop - 1] = ((char)this.intStack[this.stackTop - 1]);
      this.intStack[(this.stackTop++)] = 11;
      this.intStack[(this.stackTop++)] = 0;
      return 0; 
    case 62: 
      // Duplicates the top object reference; the object itself is shared, not copied.
      this.objectStack[this.stackTop] = this.objectStack[(this.stackTop - 1)];
      this.stackTop += 1;
      
      return 0;
    case 63: 
   int tmpInt = --this.stackTop;
    Object obj2 = this.objectStack[tmpInt];
    this.objectStack[tmpInt] = null;
    // Pops an object and sets flag to 1 when it was non-null, 0 when null.
    this.flag = (obj2 == null ? 0 : 1);
    return 0;
    
      
    case 64: 
      this.objectStack[(this.stackTop - 1)] = null;
      return 0;
    case 65: 
      this.objectStack[(this.stackTop++)] = this.objectStack[9];
      this.objectStack[(this.stackTop++)] = this.objectStack[12];
      this.objectStack[(this.stackTop++)] = this.objectStack[10];
      return 0;
    case 66: 
      this.intStack[(this.stackTop++)] = this.intStack[11];
      return 0;
    case 67:
      this.intStack[this.stackTop] = 3;
      this.stackTop += 1;
      
      this.objectStack[this.stackTop] = null;
      this.stackTop ++;
      
      return 0;
    case 68: 
      this.intStack[(this.stackTop++)] = 49;
      return 0;
    case 69: 
      this.intStack[this.stackTop] = 35;
      this.intStack[(this.stackTop - 1)] += 35;
      return 0;
    case 70: 
      this.objectStack[(this.stackTop++)] = null;
      this.intStack[(this.stackTop++)] = 1;
      this.objectStack[(this.stackTop++)] = null;
      return 0;
    case 71: 
      this.intStack[(this.stackTop++)] = 69;
      return 0;
    case 72: 
      this.intStack[(this.stackTop - 1)] += 125;
      this.intStack[this.stackTop] = this.intStack[(this.stackTop - 1)];
      this.stackTop += 1;
      return 0;
    case 73: 
      this.intStack[(this.stackTop++)] = 79;
      return 0;
    case 74: 
      this.intStack[(this.stackTop++)] = 91;
      return 0;
    case 75: 
      this.intStack[(this.stackTop - 2)] = (this.intStack[(this.stackTop - 2)] % this.intStack[(--this.stackTop)]);
      this.objectStack[(--this.stackTop)] = null;
      return 0;
    case 76: 
      this.intStack[(this.stackTop++)] = 13;
      return 0;
    case 77:
      this.intStack[this.stackTop] = 3;
      this.stackTop += 1;
      
      this.intStack[this.stackTop] = 0;
      this.stackTop += 1;
      
      return 0;
    case 78: 
      this.intStack[(this.stackTop - 1)] += 31;
      this.intStack[this.stackTop] = this.intStack[(this.stackTop - 1)];
      this.stackTop += 1;
      return 0;
    case 79: 
      this.intStack[(this.stackTop++)] = 96;
      return 0;
    case 80: 
      this.intStack[(this.stackTop++)] = 66;
      return 0;
    case 81: 
      this.intStack[(this.stackTop++)] = 10;
      return 0;
    case 82: 
      this.intStack[(this.stackTop++)] = 77;
      return 0;
    case 83:
      this.intStack[this.stackTop] = 47;
      this.stackTop += 1;
      
      this.intStack[this.stackTop] = 0;
      this.stackTop += 1;
      
      return 0;
    case 84: 
      this.intStack[(this.stackTop - 2)] /= this.intStack[(--this.stackTop)];
      return 0;
    case 85: 
      this.intStack[(this.stackTop++)] = 119;
      return 0;
    case 86: 
      this.intStack[(this.stackTop++)] = 57;
      return 0;
    case 87: 
    {
      Object arrayObject = this.objectStack[(this.stackTop - 1)];
      this.objectStack[(this.stackTop - 1)] = null;
      // The top object must be an int[]. It is replaced in place by its length as an int, without
      // changing stackTop.
      this.intStack[(this.stackTop - 1)] = ((int[])arrayObject).length;
      return 0;
    }
    case 88: 
      this.intStack[(this.stackTop++)] = 71;
      return 0;
    case 89: 
      this.intStack[(this.stackTop - 1)] += 73;
      this.intStack[this.stackTop] = this.intStack[(this.stackTop - 1)];
      this.stackTop += 1;
      return 0;
    case 90: 
      this.intStack[this.stackTop] = 0;
      this.intStack[(this.stackTop - 1)] /= this.intStack[this.stackTop];
      this.objectStack[(--this.stackTop)] = null;
      return 0;
    case 91: 
      this.intStack[(this.stackTop++)] = 5;
      return 0;
    case 92: 
    {
      this.objectStack[(this.stackTop++)] = null;
      Object pushedObject = this.objectStack[(this.stackTop - 1)];
      this.objectStack[(this.stackTop - 1)] = null;
      this.intStack[(this.stackTop - 1)] = ((int[])pushedObject).length;
      this.stackTop -= 1;
      this.objectStack[this.stackTop] = null;
      return 0;
    }
    default:
      return opcode;
    }
    // Reached only by opcodes 3 and 8, which break instead of returning.
    return 0;
  }
  
  /**
   * Only slot 9 is filled. Opcodes that read slots 10 to 12 get null for objects and 0 for the
   * int.
   */
  public readPinInterpreter(Object argument)
  {
    this.intStack = new int[13];
    this.longStack = new long[13];
    this.floatStack = new float[13];
    this.doubleStack = new double[13];
    this.objectStack = new Object[13];
    
    this.objectStack[9] = argument;
    this.stackTop = 0;
    this.pc = -1;
  }
}
