/*
 * Runs one opcode per call of execute: the caller loads the public argument fields, calls execute,
 * and reads results back from the public register fields. The int, long, float, double and object
 * arrays share one pointer, sp, so each push or pop moves the same position in all of them. A
 * second index, ip, walks upward through slots that opcode 2 has dropped. Unknown opcodes come
 * back unchanged, so the caller can tell them apart from handled ones.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

/**
 * Small stack machine with typed stacks. Slots 5, 6 and 7 of the object stack hold
 * the values given to the constructor; {@link #execute(int)} runs one opcode.
 */
public class updatePaymentNetwork{

    private final int[] IntStk = new int[8];
    private final long[] longStk = new long[8];
    private final float[] FloatStk = new float[8];
    private final double[] DoubleStk = new double[8];
    private final Object[] ObjStk = new Object[8];
    /**
     * Each array has eight slots, so sp must stay between 0 and 8. On the object array, pushes
     * past slot 4 overwrite the constructor values in slots 5 to 7.
     */
    private int sp;
    /**
     * The constructors set ip to -1. Opcode 2 must run before opcodes 3, 10 or 12, or they read
     * index -1 and throw.
     */
    public Object argument;public Object objectRegister;public int intArgument;public int intRegister;public long longArgument;public long longRegister;public float floatArgument;public float floatRegister;public double doubleArgument;public double doubleRegister;private int ip;

    /** Runs one opcode; returns 0 when it is handled, otherwise the opcode itself. */
    public int execute(int function) {
      switch(function) {
      case 1: ObjStk[sp++] = argument; return 0;
      // Drops intArgument slots and points ip at the new top, so later reads return the dropped
      // values in push order. For example, with sp 4 and intArgument 2, sp and ip become 2, and
      // reads then take slots 2 and 3.
      case 2: sp -= intArgument;ip = sp; return 0;
      case 3: objectRegister = ObjStk[ip];ObjStk[ip++] = null; return 0;
      case 4: IntStk[sp++] = intArgument; return 0;
      // Moves the top object into slot 7 and puts the slot 5 value in its place; sp ends where it
      // started.
      case 5: ObjStk[7] = ObjStk[--sp];ObjStk[sp] = null;sp++;ObjStk[sp - 1] = ObjStk[5]; return 0;
      case 6: intRegister = IntStk[--sp]; return 0;
      case 7: ObjStk[sp++] = ObjStk[6]; return 0;
      case 8: longStk[sp++] = longArgument; return 0;
      case 9: ObjStk[sp++] = ObjStk[5]; return 0;
      case 10: intRegister = IntStk[ip++]; return 0;
      // Uses two slots: the object goes at sp and the int 1 at the slot above it.
      case 11: ObjStk[sp++] = ObjStk[5]; IntStk[sp++] = 1; return 0;
      case 12: longRegister = longStk[ip++]; return 0;
      // Compares with ==, so intRegister is 1 only when both entries are the same reference.
      case 13: sp -= 2;intRegister = ObjStk[sp] != ObjStk[sp + 1] ? 0 : 1;ObjStk[sp] = null;ObjStk[sp + 1] = null; return 0;
      case 14: ObjStk[sp++] = ObjStk[7]; return 0;
      case 15: objectRegister = ObjStk[sp - 1];ObjStk[sp - 1] = null; return 0;
      case 16: IntStk[sp++] = 1; return 0;
      case 17: sp++;ObjStk[sp - 1] = ObjStk[sp - 2]; return 0;
      case 18: { Object value = ObjStk[--sp];ObjStk[sp] = null;ObjStk[6] = value; return 0; }
      case 19: IntStk[sp++] = 0; return 0;
      // stores the top object into the array below it at the index in between
      case 20: { sp -= 3;Object target = ObjStk[sp];ObjStk[sp] = null;Object[] array = (Object[]) target;int index = IntStk[sp + 1];Object value = ObjStk[sp + 2];ObjStk[sp + 2] = null;array[index] = value; return 0; }
      case 21: IntStk[sp++] = 120; return 0;
      case 22: ObjStk[--sp] = null; return 0;
      // The reverse of opcode 33: this gives 1 for a nonzero top and 0 for zero.
      case 23: { Object value = ObjStk[--sp];ObjStk[sp] = null;intRegister = value == null ? 0 : 1; return 0; }
      case 24: IntStk[sp++] = 2; IntStk[sp++] = 2; return 0;
      // Division by zero throws ArithmeticException, as in opcodes 27 and 36.
      case 25: sp--;IntStk[sp - 1] = IntStk[sp - 1] % IntStk[sp];sp--;ObjStk[sp] = null; return 0;
      case 26: IntStk[sp++] = 2; IntStk[sp++] = 2;sp--;IntStk[sp - 1] %= IntStk[sp]; return 0;
      case 27: sp--;IntStk[sp - 1] = IntStk[sp - 1] % IntStk[sp]; return 0;
      case 28: IntStk[sp++] = 23; return 0;
      case 29: sp--;IntStk[sp - 1] = IntStk[sp - 1] + IntStk[sp]; return 0;
      case 30: sp++;IntStk[sp - 1] = IntStk[sp - 2]; return 0;
      case 31: IntStk[sp++] = 128; return 0;
      case 32: IntStk[sp++] = 2; return 0;
      case 33: intRegister = IntStk[--sp] != 0 ? 0 : 1; return 0;
      case 34: IntStk[sp++] = 121; return 0;
      // Adds the top two ints, copies the sum and pushes 128; for example, 5 and 3 become 8, 8,
      // 128.
      case 35: sp--;IntStk[sp - 1] = IntStk[sp - 1] + IntStk[sp];sp++;IntStk[sp - 1] = IntStk[sp - 2];sp++;IntStk[sp - 1] = 128; return 0;
      case 36: IntStk[sp++] = 2;sp--;IntStk[sp - 1] = IntStk[sp - 1] % IntStk[sp]; return 0;
      case 37: ObjStk[sp++] = null; return 0;
      // Throws ClassCastException when the top object is not an int[]; the length lands in the
      // same slot on the int stack.
      case 38: { Object array = ObjStk[sp - 1];ObjStk[sp - 1] = null;IntStk[sp - 1] = ((int[]) array).length; return 0; }
      case 39: IntStk[sp++] = 19; return 0;
      case 40: IntStk[sp++] = 38; return 0;
      // clears the object stack and leaves only the argument on it
      case 41: for (int i = sp - 1; i >= 0; i--) {ObjStk[i] = null;} sp = 1; ObjStk[0] = argument; return 0;
      case 42: return 0;
      case 43: IntStk[sp++] = 63;sp--;IntStk[sp - 1] = IntStk[sp - 1] + IntStk[sp]; return 0;
      case 44: intRegister = IntStk[--sp] == 0 ? 0 : 1; return 0;
      case 45: IntStk[sp++] = 76; return 0;
      case 46: IntStk[sp++] = 71; return 0;
      case 47: ObjStk[sp++] = ObjStk[5];ObjStk[sp++] = ObjStk[6];ObjStk[sp++] = ObjStk[7]; return 0;
      case 48: IntStk[sp++] = 51; return 0;
      case 49: IntStk[sp++] = 79; return 0;
      case 50: ObjStk[sp++] = ObjStk[5];ObjStk[sp++] = ObjStk[6]; return 0;
      case 51: IntStk[sp++] = 31; return 0;
      case 52: IntStk[sp++] = 1; return 0;
      case 53: IntStk[sp++] = 26; return 0;
      default: return function;
      }
    }public updatePaymentNetwork(Object argument, Object objectRegister, Object stackObject) {ObjStk[5] = argument; ObjStk[6] = objectRegister; ObjStk[7] = stackObject; sp = 0; ip = -1;}public updatePaymentNetwork(Object argument, Object objectRegister) {ObjStk[5] = argument; ObjStk[6] = objectRegister; sp = 0; ip = -1;}
}
