package io.weldaria.terminalsdk.utils;

/**
 * Small stack machine. Each call to {@link #BuildConfig(int)} executes one opcode against the
 * operand stacks; slots 13 to 22 of the int and reference stacks double as local variables.
 */
public class BuildConfig {
   private final int[] intStack = new int[23];
   private final long[] longStack = new long[23];
   private final float[] floatStack = new float[23];
   private final double[] doubleStack = new double[23];
   private final Object[] refStack = new Object[23];
   private int sp;
   private int bp;
   public int getRoot, BuildConfig;
   public long ActivityReconciliationReceiptBinding, inflate;
   public float LayoutCardSchemeDetailsBinding, bind;
   public double LayoutReceiptContentBinding, LayoutReceiptTransactionBodyBinding;
   public Object LayoutMerchantInfoBinding, ActivityTransactionReceiptBinding;

   /** Executes one opcode; returns 0 when handled, otherwise the opcode itself. */
   public int BuildConfig(int instruction) {
      switch (instruction) {
         case 1: intStack[sp++] = getRoot; return 0;
         case 2: intStack[sp++] = 2; return 0;
         case 3: { int top = sp; sp = top + 1; intStack[top] = 2; sp = top; intStack[top - 1] = intStack[top - 1] % intStack[top]; return 0; }
         case 4: refStack[--sp] = null; return 0;
         case 5: BuildConfig = intStack[sp - 1]; return 0;
         case 6: return 0;
         case 7: intStack[sp++] = 23; return 0;
         case 8: { int top = sp; intStack[top - 1] = -intStack[top - 1]; sp = top + 2; intStack[top + 1] = intStack[top - 1]; intStack[top] = intStack[top - 2]; intStack[top + 1] = -intStack[top + 1]; return 0; }
         case 9: { int top = sp; sp = top + 2; intStack[top + 1] = intStack[top - 1]; intStack[top] = intStack[top - 2]; return 0; }
         case 10: { int top = sp; sp = top + 1; intStack[top] = -1; sp = top; intStack[top - 1] = intStack[top - 1] ^ intStack[top]; sp = top - 1; intStack[top - 2] = intStack[top - 2] ^ intStack[top - 1]; return 0; }
         case 11: { int top = sp; sp = top - 1; refStack[top - 1] = null; sp = top - 2; intStack[top - 3] = intStack[top - 3] & intStack[top - 2]; sp = top - 1; int value = intStack[top - 2] = intStack[top - 3]; intStack[top - 3] = intStack[top - 4]; intStack[top - 4] = intStack[top - 5]; intStack[top - 5] = value; return 0; }
         case 12: intStack[sp - 1] = -intStack[sp - 1]; return 0;
         case 13: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] | intStack[top - 1]; return 0; }
         case 14: { int top = sp; sp = top + 1; intStack[top] = intStack[top - 1]; return 0; }
         case 15: intStack[sp++] = -1; return 0;
         case 16: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] ^ intStack[top - 1]; return 0; }
         case 17: { int top = sp; int value = intStack[top - 1]; intStack[top - 1] = intStack[top - 2]; intStack[top - 2] = value; sp = top - 1; refStack[top - 1] = null; return 0; }
         case 18: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] - intStack[top - 1]; return 0; }
         case 19: intStack[sp++] = 1; return 0;
         case 20: { int top = sp; sp = top + 1; intStack[top] = intStack[top - 1]; sp = top + 2; intStack[top + 1] = 128; return 0; }
         case 21: bp = sp -= getRoot; return 0;
         case 22: BuildConfig = intStack[bp++]; return 0;
         case 23: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] % intStack[top - 1]; return 0; }
         case 24: BuildConfig = intStack[--sp] != 0 ? 0 : 1; return 0;
         case 25: { int top = sp; Object ref = refStack[top - 1]; refStack[top - 1] = null; ActivityTransactionReceiptBinding = ref; return 0; }
         case 26: refStack[sp++] = null; return 0;
         case 27: { int base = bp; bp = base + 1; Object ref = refStack[base]; refStack[base] = null; ActivityTransactionReceiptBinding = ref; return 0; }
         case 28: BuildConfig = intStack[--sp]; return 0;
         case 29: intStack[sp++] = 0; return 0;
         case 30: { for (int index = sp - 1; index >= 0; index--) refStack[index] = null; sp = 1; refStack[0] = LayoutMerchantInfoBinding; return 0; }
         case 31: intStack[sp++] = intStack[13]; return 0;
         case 32: intStack[21] = intStack[--sp]; return 0;
         case 33: intStack[sp++] = intStack[13]; return 0;
         case 34: refStack[sp++] = LayoutMerchantInfoBinding; return 0;
         case 35: intStack[sp++] = 60; return 0;
         case 36: intStack[sp++] = 250; return 0;
         case 37: intStack[sp++] = 122; return 0;
         case 38: intStack[sp++] = 86; return 0;
         case 39: intStack[sp++] = 78; return 0;
         case 40: intStack[sp++] = 199; return 0;
         case 41: intStack[sp++] = 126; return 0;
         case 42: intStack[sp++] = 165; return 0;
         case 43: intStack[sp++] = 146; return 0;
         case 44: intStack[sp++] = 140; return 0;
         case 45: intStack[sp++] = 127; return 0;
         case 46: intStack[sp++] = 113; return 0;
         case 47: intStack[sp++] = 205; return 0;
         case 48: { int top = sp; sp = top + 1; intStack[top] = 2; sp = top; intStack[top - 1] = intStack[top - 1] % intStack[top]; sp = top - 1; refStack[top - 1] = null; return 0; }
         case 49: { int top = sp; sp = top + 1; intStack[top] = 109; sp = top + 3; intStack[top + 2] = intStack[top]; intStack[top + 1] = intStack[top - 1]; sp = top + 5; intStack[top + 4] = intStack[top + 2]; intStack[top + 3] = intStack[top + 1]; return 0; }
         case 50: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] & intStack[top - 1]; return 0; }
         case 51: { int top = sp; sp = top + 1; intStack[top] = -1; sp = top; intStack[top - 1] = intStack[top] ^ intStack[top - 1]; return 0; }
         case 52: { int top = sp; sp = top + 1; int value = intStack[top] = intStack[top - 1]; intStack[top - 1] = intStack[top - 2]; intStack[top - 2] = intStack[top - 3]; intStack[top - 3] = value; return 0; }
         case 53: { int top = sp; sp = top - 1; refStack[top - 1] = null; sp = top - 2; intStack[top - 3] = intStack[top - 3] | intStack[top - 2]; return 0; }
         case 54: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] & intStack[top - 1]; sp = top; int value = intStack[top - 1] = intStack[top - 2]; intStack[top - 2] = intStack[top - 3]; intStack[top - 3] = intStack[top - 4]; intStack[top - 4] = value; return 0; }
         case 55: { int top = sp; sp = top - 1; refStack[top - 1] = null; sp = top - 2; intStack[top - 3] = intStack[top - 3] & intStack[top - 2]; sp = top - 1; intStack[top - 2] = 1; return 0; }
         case 56: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] << intStack[top - 1]; intStack[top - 2] = -intStack[top - 2]; sp = top; intStack[top - 1] = intStack[top - 2]; return 0; }
         case 57: { int top = sp; sp = top + 1; intStack[top] = 1; sp = top; intStack[top - 1] = intStack[top - 1] - intStack[top]; return 0; }
         case 58: intStack[sp++] = 128; return 0;
         case 59: intStack[sp++] = 45; return 0;
         case 60: { int top = sp; sp = top + 2; intStack[top + 1] = intStack[top - 1]; intStack[top] = intStack[top - 2]; intStack[top + 1] = -intStack[top + 1]; sp = top + 4; intStack[top + 3] = intStack[top + 1]; intStack[top + 2] = intStack[top]; return 0; }
         case 61: { int top = sp; sp = top - 1; refStack[top - 1] = null; sp = top - 2; intStack[top - 3] = intStack[top - 3] & intStack[top - 2]; return 0; }
         case 62: { int top = sp; intStack[top - 1] = -intStack[top - 1]; sp = top + 2; intStack[top + 1] = intStack[top - 1]; intStack[top] = intStack[top - 2]; return 0; }
         case 63: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] & intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 2] | intStack[top - 3]; sp = top - 3; intStack[top - 4] = intStack[top - 4] + intStack[top - 3]; return 0; }
         case 64: { int top = sp; sp = top + 1; intStack[top] = intStack[top - 1]; sp = top + 2; intStack[top + 1] = 128; sp = top + 1; intStack[top] = intStack[top] % intStack[top + 1]; return 0; }
         case 65: BuildConfig = intStack[--sp] == 0 ? 0 : 1; return 0;
         case 66: intStack[sp++] = 91; return 0;
         case 67: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] << intStack[top - 1]; return 0; }
         case 68: { int top = sp; sp = top + 1; int value = intStack[top] = intStack[top - 1]; intStack[top - 1] = intStack[top - 2]; intStack[top - 2] = intStack[top - 3]; intStack[top - 3] = value; sp = top; refStack[top] = null; return 0; }
         case 69: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] ^ intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 3] - intStack[top - 2]; sp = top - 1; intStack[top - 2] = intStack[top - 3]; return 0; }
         case 70: { int top = sp; sp = top + 1; intStack[top] = 128; sp = top; intStack[top - 1] = intStack[top - 1] % intStack[top]; return 0; }
         case 71: { int top = sp; sp = top + 1; intStack[top] = 27; sp = top + 2; intStack[top + 1] = 0; return 0; }
         case 72: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] / intStack[top - 1]; return 0; }
         case 73: intStack[sp++] = 31; return 0;
         case 74: { int top = sp; sp = top + 2; intStack[top + 1] = intStack[top - 1]; intStack[top] = intStack[top - 2]; sp = top + 3; intStack[top + 2] = -1; sp = top + 2; intStack[top + 1] = intStack[top + 1] ^ intStack[top + 2]; return 0; }
         case 75: { int top = sp; int value = intStack[top - 1]; intStack[top - 1] = intStack[top - 2]; intStack[top - 2] = value; return 0; }
         case 76: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] & intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 3] | intStack[top - 2]; return 0; }
         case 77: { int top = sp; sp = top - 1; refStack[top - 1] = null; sp = top - 2; intStack[top - 3] = intStack[top - 3] - intStack[top - 2]; sp = top - 1; intStack[top - 2] = 1; return 0; }
         case 78: { int top = sp; sp = top + 1; intStack[top] = intStack[21]; sp = top; int value = intStack[20] = intStack[top]; sp = top + 1; intStack[top] = value; return 0; }
         case 79: intStack[16] = intStack[--sp]; return 0;
         case 80: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] * intStack[top - 1]; intStack[14] = intStack[sp = top - 2]; return 0; }
         case 81: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] * intStack[top - 1]; intStack[15] = intStack[sp = top - 2]; return 0; }
         case 82: { int top = sp; sp = top + 1; intStack[top] = intStack[14]; sp = top; intStack[top - 1] = intStack[top - 1] * intStack[top]; return 0; }
         case 83: intStack[sp++] = intStack[15]; return 0;
         case 84: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] * intStack[top - 1]; return 0; }
         case 85: { int top = sp; sp = top + 2; intStack[top + 1] = intStack[top - 1]; intStack[top] = intStack[top - 2]; sp = top + 1; intStack[top] = intStack[top] | intStack[top + 1]; return 0; }
         case 86: { int top = sp; sp = top + 1; int value = intStack[top] = intStack[top - 1]; intStack[top - 1] = intStack[top - 2]; intStack[top - 2] = intStack[top - 3]; intStack[top - 3] = value; sp = top; refStack[top] = null; sp = top - 1; intStack[top - 2] = intStack[top - 2] ^ intStack[top - 1]; return 0; }
         case 87: intStack[sp++] = intStack[14]; return 0;
         case 88: { int top = sp; sp = top + 2; intStack[top + 1] = intStack[top - 1]; intStack[top] = intStack[top - 2]; sp = top + 3; intStack[top + 2] = -1; sp = top + 5; intStack[top + 4] = intStack[top + 2]; intStack[top + 3] = intStack[top + 1]; return 0; }
         case 89: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] ^ intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 2] ^ intStack[top - 3]; sp = top - 3; refStack[top - 3] = null; return 0; }
         case 90: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] & intStack[top - 1]; sp = top; int value = intStack[top - 1] = intStack[top - 2]; intStack[top - 2] = intStack[top - 3]; intStack[top - 3] = intStack[top - 4]; intStack[top - 4] = value; sp = top - 1; refStack[top - 1] = null; return 0; }
         case 91: { int top = sp; int value = intStack[top - 1]; intStack[top - 1] = intStack[top - 2]; intStack[top - 2] = value; sp = top + 1; intStack[top] = -1; return 0; }
         case 92: { int top = sp; sp = top + 1; int value = intStack[top] = intStack[top - 1]; intStack[top - 1] = intStack[top - 2]; intStack[top - 2] = intStack[top - 3]; intStack[top - 3] = value; sp = top; refStack[top] = null; int swap = intStack[top - 1]; intStack[top - 1] = intStack[top - 2]; intStack[top - 2] = swap; return 0; }
         case 93: { int top = sp; sp = top + 1; intStack[top] = -1; sp = top; intStack[top - 1] = intStack[top - 1] ^ intStack[top]; sp = top - 1; intStack[top - 2] = intStack[top - 2] & intStack[top - 1]; return 0; }
         case 94: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] ^ intStack[top - 2]; sp = top - 2; refStack[top - 2] = null; sp = top - 3; intStack[top - 4] = intStack[top - 4] & intStack[top - 3]; return 0; }
         case 95: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] | intStack[top - 1]; sp = top; intStack[top - 1] = intStack[15]; sp = top + 2; intStack[top + 1] = intStack[top - 1]; intStack[top] = intStack[top - 2]; return 0; }
         case 96: { int top = sp; sp = top - 1; refStack[top - 1] = null; int value = intStack[top - 2]; intStack[top - 2] = intStack[top - 3]; intStack[top - 3] = value; sp = top; intStack[top - 1] = -1; return 0; }
         case 97: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] ^ intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 3] & intStack[top - 2]; return 0; }
         case 98: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] ^ intStack[top - 1]; sp = top; int value = intStack[top - 1] = intStack[top - 2]; intStack[top - 2] = intStack[top - 3]; intStack[top - 3] = intStack[top - 4]; intStack[top - 4] = value; sp = top - 1; refStack[top - 1] = null; return 0; }
         case 99: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] & intStack[top - 1]; sp = top; intStack[top - 1] = -1; return 0; }
         case 100: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] ^ intStack[top - 1]; sp = top; int value = intStack[top - 1] = intStack[top - 2]; intStack[top - 2] = intStack[top - 3]; intStack[top - 3] = intStack[top - 4]; intStack[top - 4] = value; return 0; }
         case 101: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] | intStack[top - 1]; sp = top + 1; intStack[top] = intStack[top - 2]; intStack[top - 1] = intStack[top - 3]; return 0; }
         case 102: { int top = sp; sp = top - 1; refStack[top - 1] = null; sp = top - 2; intStack[top - 3] = intStack[top - 3] & intStack[top - 2]; sp = top - 1; intStack[top - 2] = intStack[14]; return 0; }
         case 103: intStack[sp++] = intStack[16]; return 0;
         case 104: { int top = sp; sp = top + 2; intStack[top + 1] = intStack[top - 1]; intStack[top] = intStack[top - 2]; sp = top + 3; intStack[top + 2] = -1; return 0; }
         case 105: { int top = sp; int value = intStack[top - 1]; intStack[top - 1] = intStack[top - 2]; intStack[top - 2] = value; sp = top + 1; intStack[top] = -1; sp = top; intStack[top - 1] = intStack[top] ^ intStack[top - 1]; return 0; }
         case 106: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] | intStack[top - 1]; sp = top; int value = intStack[top - 1] = intStack[top - 2]; intStack[top - 2] = intStack[top - 3]; intStack[top - 3] = intStack[top - 4]; intStack[top - 4] = value; sp = top - 1; refStack[top - 1] = null; return 0; }
         case 107: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] | intStack[top - 1]; sp = top; intStack[top - 1] = -1; sp = top + 2; intStack[top + 1] = intStack[top - 1]; intStack[top] = intStack[top - 2]; return 0; }
         case 108: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] & intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 3] | intStack[top - 2]; sp = top; intStack[top - 1] = intStack[top - 3]; intStack[top - 2] = intStack[top - 4]; return 0; }
         case 109: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] ^ intStack[top - 2]; sp = top - 2; refStack[top - 2] = null; return 0; }
         case 110: { int top = sp; sp = top + 2; intStack[top + 1] = intStack[top - 1]; intStack[top] = intStack[top - 2]; sp = top + 4; intStack[top + 3] = intStack[top + 1]; intStack[top + 2] = intStack[top]; return 0; }
         case 111: { int top = sp; sp = top - 1; refStack[top - 1] = null; sp = top + 1; intStack[top] = intStack[top - 2]; intStack[top - 1] = intStack[top - 3]; sp = top + 2; intStack[top + 1] = -1; return 0; }
         case 112: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] ^ intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 3] ^ intStack[top - 2]; return 0; }
         case 113: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] & intStack[top - 1]; sp = top + 1; intStack[top] = intStack[top - 2]; intStack[top - 1] = intStack[top - 3]; sp = top; intStack[top - 1] = intStack[top] ^ intStack[top - 1]; return 0; }
         case 114: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] * intStack[top - 1]; sp = top - 2; intStack[top - 3] = intStack[top - 3] + intStack[top - 2]; return 0; }
         case 115: { int top = sp; sp = top + 1; intStack[top] = -1; sp = top + 3; intStack[top + 2] = intStack[top]; intStack[top + 1] = intStack[top - 1]; sp = top + 4; intStack[top + 3] = -1; return 0; }
         case 116: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] | intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 3] & intStack[top - 2]; sp = top; intStack[top - 1] = intStack[top - 3]; intStack[top - 2] = intStack[top - 4]; return 0; }
         case 117: { int top = sp; int value = intStack[top - 1]; intStack[top - 1] = intStack[top - 2]; intStack[top - 2] = value; sp = top + 1; intStack[top] = -1; sp = top + 3; intStack[top + 2] = intStack[top]; intStack[top + 1] = intStack[top - 1]; return 0; }
         case 118: { int top = sp; sp = top - 1; refStack[top - 1] = null; sp = top - 2; intStack[top - 3] = intStack[top - 3] & intStack[top - 2]; sp = top; intStack[top - 1] = intStack[top - 3]; intStack[top - 2] = intStack[top - 4]; return 0; }
         case 119: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] | intStack[top - 1]; sp = top; intStack[top - 1] = intStack[14]; return 0; }
         case 120: { int top = sp; sp = top + 2; intStack[top + 1] = intStack[top - 1]; intStack[top] = intStack[top - 2]; sp = top + 4; intStack[top + 3] = intStack[top + 1]; intStack[top + 2] = intStack[top]; sp = top + 3; intStack[top + 2] = intStack[top + 2] & intStack[top + 3]; return 0; }
         case 121: { int top = sp; sp = top + 1; intStack[top] = -1; sp = top; intStack[top - 1] = intStack[top - 1] ^ intStack[top]; sp = top + 1; int value = intStack[top] = intStack[top - 1]; intStack[top - 1] = intStack[top - 2]; intStack[top - 2] = intStack[top - 3]; intStack[top - 3] = value; return 0; }
         case 122: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] ^ intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 3] * intStack[top - 2]; return 0; }
         case 123: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] & intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 3] | intStack[top - 2]; sp = top - 1; intStack[top - 2] = 1; return 0; }
         case 124: { int top = sp; sp = top + 1; int value = intStack[top] = intStack[top - 1]; intStack[top - 1] = intStack[top - 2]; intStack[top - 2] = intStack[top - 3]; intStack[top - 3] = value; sp = top; refStack[top] = null; intStack[top - 1] = -intStack[top - 1]; return 0; }
         case 125: { int top = sp; sp = top + 1; int value = intStack[top] = intStack[top - 1]; intStack[top - 1] = intStack[top - 2]; intStack[top - 2] = intStack[top - 3]; intStack[top - 3] = value; sp = top; refStack[top] = null; sp = top - 1; intStack[top - 2] = intStack[top - 2] | intStack[top - 1]; return 0; }
         case 126: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] & intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 3] - intStack[top - 2]; return 0; }
         case 127: { int top = sp; sp = top + 2; intStack[top + 1] = intStack[top - 1]; intStack[top] = intStack[top - 2]; sp = top + 1; intStack[top] = intStack[top] & intStack[top + 1]; sp = top + 2; intStack[top + 1] = -1; return 0; }
         case 128: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] & intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 3] & intStack[top - 2]; return 0; }
         case 129: { int top = sp; sp = top + 1; intStack[top] = -1; sp = top + 3; intStack[top + 2] = intStack[top]; intStack[top + 1] = intStack[top - 1]; return 0; }
         case 130: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] & intStack[top - 1]; sp = top + 1; intStack[top] = intStack[top - 2]; intStack[top - 1] = intStack[top - 3]; return 0; }
         case 131: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] & intStack[top - 1]; sp = top; intStack[top - 1] = -1; sp = top + 2; intStack[top + 1] = intStack[top - 1]; intStack[top] = intStack[top - 2]; return 0; }
         case 132: { int top = sp; sp = top - 1; refStack[top - 1] = null; sp = top - 2; intStack[top - 3] = intStack[top - 2] | intStack[top - 3]; sp = top - 3; intStack[top - 4] = intStack[top - 4] & intStack[top - 3]; return 0; }
         case 133: { int top = sp; sp = top - 1; refStack[top - 1] = null; sp = top + 1; intStack[top] = intStack[top - 2]; intStack[top - 1] = intStack[top - 3]; sp = top; intStack[top - 1] = intStack[top] ^ intStack[top - 1]; return 0; }
         case 134: { int top = sp; sp = top - 1; refStack[top - 1] = null; int value = intStack[top - 2]; intStack[top - 2] = intStack[top - 3]; intStack[top - 3] = value; return 0; }
         case 135: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] | intStack[top - 1]; sp = top; int value = intStack[top - 1] = intStack[top - 2]; intStack[top - 2] = intStack[top - 3]; intStack[top - 3] = intStack[top - 4]; intStack[top - 4] = value; return 0; }
         case 136: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] & intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 3] | intStack[top - 2]; sp = top - 1; intStack[top - 2] = intStack[14]; return 0; }
         case 137: { int top = sp; sp = top + 1; int value = intStack[top] = intStack[top - 1]; intStack[top - 1] = intStack[top - 2]; intStack[top - 2] = intStack[top - 3]; intStack[top - 3] = value; sp = top; refStack[top] = null; sp = top - 1; intStack[top - 2] = intStack[top - 2] & intStack[top - 1]; return 0; }
         case 138: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] | intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 3] * intStack[top - 2]; intStack[top - 3] = -intStack[top - 3]; return 0; }
         case 139: { int top = sp; sp = top + 2; intStack[top + 1] = intStack[top - 1]; intStack[top] = intStack[top - 2]; intStack[top + 1] = -intStack[top + 1]; return 0; }
         case 140: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] & intStack[top - 1]; sp = top; intStack[top - 1] = 1; return 0; }
         case 141: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] + intStack[top - 1]; return 0; }
         case 142: intStack[sp++] = intStack[21]; return 0;
         case 143: intStack[22] = intStack[--sp]; return 0;
         case 144: { int top = sp; sp = top + 1; intStack[top] = intStack[22]; sp = top; intStack[19] = intStack[top]; return 0; }
         case 145: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] * intStack[top - 1]; intStack[17] = intStack[sp = top - 2]; return 0; }
         case 146: intStack[18] = intStack[--sp]; return 0;
         case 147: intStack[sp++] = intStack[17]; return 0;
         case 148: intStack[sp++] = intStack[18]; return 0;
         case 149: { int top = sp; intStack[top - 1] = -intStack[top - 1]; sp = top + 1; intStack[top] = intStack[top - 1]; intStack[top] = -intStack[top]; return 0; }
         case 150: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] | intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 2] & intStack[top - 3]; int value = intStack[top - 3]; intStack[top - 3] = intStack[top - 4]; intStack[top - 4] = value; return 0; }
         case 151: { int top = sp; sp = top + 1; intStack[top] = 1; sp = top + 3; intStack[top + 2] = intStack[top]; intStack[top + 1] = intStack[top - 1]; return 0; }
         case 152: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] | intStack[top - 1]; sp = top; intStack[top - 1] = 1; sp = top - 1; intStack[top - 2] = intStack[top - 2] << intStack[top - 1]; return 0; }
         case 153: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] ^ intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 3] - intStack[top - 2]; return 0; }
         case 154: { int top = sp; sp = top + 1; intStack[top] = intStack[18]; sp = top + 2; intStack[top + 1] = -1; sp = top + 4; intStack[top + 3] = intStack[top + 1]; intStack[top + 2] = intStack[top]; return 0; }
         case 155: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] & intStack[top - 1]; sp = top; intStack[top - 1] = -1; sp = top - 1; intStack[top - 2] = intStack[top - 2] ^ intStack[top - 1]; return 0; }
         case 156: { int top = sp; sp = top + 1; intStack[top] = -1; sp = top + 3; intStack[top + 2] = intStack[top]; intStack[top + 1] = intStack[top - 1]; sp = top + 2; intStack[top + 1] = intStack[top + 1] & intStack[top + 2]; return 0; }
         case 157: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] & intStack[top - 1]; sp = top; intStack[top - 1] = intStack[18]; return 0; }
         case 158: { int top = sp; sp = top + 2; intStack[top + 1] = intStack[top - 1]; intStack[top] = intStack[top - 2]; sp = top + 1; intStack[top] = intStack[top] ^ intStack[top + 1]; sp = top + 2; int value = intStack[top + 1] = intStack[top]; intStack[top] = intStack[top - 1]; intStack[top - 1] = intStack[top - 2]; intStack[top - 2] = value; return 0; }
         case 159: { int top = sp; sp = top + 2; intStack[top + 1] = intStack[top - 1]; intStack[top] = intStack[top - 2]; sp = top + 1; intStack[top] = intStack[top] ^ intStack[top + 1]; return 0; }
         case 160: intStack[sp++] = intStack[19]; return 0;
         case 161: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] | intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 3] & intStack[top - 2]; sp = top - 1; int value = intStack[top - 2] = intStack[top - 3]; intStack[top - 3] = intStack[top - 4]; intStack[top - 4] = intStack[top - 5]; intStack[top - 5] = value; return 0; }
         case 162: { int top = sp; sp = top - 1; refStack[top - 1] = null; sp = top - 2; intStack[top - 3] = intStack[top - 2] & intStack[top - 3]; sp = top - 3; intStack[top - 4] = intStack[top - 4] | intStack[top - 3]; return 0; }
         case 163: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] | intStack[top - 1]; sp = top + 1; intStack[top] = intStack[top - 2]; intStack[top - 1] = intStack[top - 3]; sp = top + 3; intStack[top + 2] = intStack[top]; intStack[top + 1] = intStack[top - 1]; return 0; }
         case 164: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] | intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 3] & intStack[top - 2]; return 0; }
         case 165: { int top = sp; sp = top + 1; intStack[top] = 1; sp = top; intStack[top - 1] = intStack[top - 1] << intStack[top]; sp = top + 1; intStack[top] = intStack[top - 1]; return 0; }
         case 166: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] ^ intStack[top - 2]; int value = intStack[top - 2]; intStack[top - 2] = intStack[top - 3]; intStack[top - 3] = value; sp = top - 2; refStack[top - 2] = null; return 0; }
         case 167: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] - intStack[top - 1]; sp = top; intStack[top - 1] = 1; sp = top - 1; intStack[top - 2] = intStack[top - 2] - intStack[top - 1]; return 0; }
         case 168: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] ^ intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 3] & intStack[top - 2]; sp = top - 1; int value = intStack[top - 2] = intStack[top - 3]; intStack[top - 3] = intStack[top - 4]; intStack[top - 4] = intStack[top - 5]; intStack[top - 5] = value; return 0; }
         case 169: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] | intStack[top - 1]; sp = top + 1; intStack[top] = intStack[top - 2]; intStack[top - 1] = intStack[top - 3]; sp = top + 2; intStack[top + 1] = -1; return 0; }
         case 170: { int top = sp; sp = top - 1; refStack[top - 1] = null; sp = top - 2; intStack[top - 3] = intStack[top - 3] & intStack[top - 2]; sp = top - 1; intStack[top - 2] = intStack[18]; return 0; }
         case 171: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] ^ intStack[top - 1]; sp = top + 1; intStack[top] = intStack[top - 2]; intStack[top - 1] = intStack[top - 3]; sp = top + 2; intStack[top + 1] = -1; return 0; }
         case 172: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] & intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 3] & intStack[top - 2]; sp = top; intStack[top - 1] = intStack[top - 3]; intStack[top - 2] = intStack[top - 4]; return 0; }
         case 173: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] ^ intStack[top - 2]; int value = intStack[top - 2]; intStack[top - 2] = intStack[top - 3]; intStack[top - 3] = value; return 0; }
         case 174: { int top = sp; sp = top + 1; intStack[top] = intStack[17]; sp = top + 2; intStack[top + 1] = -1; sp = top + 4; intStack[top + 3] = intStack[top + 1]; intStack[top + 2] = intStack[top]; return 0; }
         case 175: { int top = sp; sp = top + 1; intStack[top] = intStack[19]; sp = top + 2; intStack[top + 1] = -1; return 0; }
         case 176: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] ^ intStack[top - 1]; sp = top + 1; intStack[top] = intStack[top - 2]; intStack[top - 1] = intStack[top - 3]; return 0; }
         case 177: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] | intStack[top - 1]; sp = top; intStack[top - 1] = intStack[18]; sp = top + 2; intStack[top + 1] = intStack[top - 1]; intStack[top] = intStack[top - 2]; return 0; }
         case 178: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] & intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 3] | intStack[top - 2]; sp = top - 1; intStack[top - 2] = -1; return 0; }
         case 179: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] & intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 2] | intStack[top - 3]; sp = top - 3; intStack[top - 4] = intStack[top - 4] * intStack[top - 3]; return 0; }
         case 180: { int top = sp; sp = top - 2; BuildConfig = intStack[top - 2] > intStack[top - 1] ? 0 : 1; return 0; }
         case 181: { int top = sp; sp = top + 1; intStack[top] = 1; sp = top + 3; intStack[top + 2] = intStack[top]; intStack[top + 1] = intStack[top - 1]; return 0; }
         case 182: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] & intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 3] | intStack[top - 2]; sp = top - 1; int value = intStack[top - 2] = intStack[top - 3]; intStack[top - 3] = intStack[top - 4]; intStack[top - 4] = intStack[top - 5]; intStack[top - 5] = value; return 0; }
         case 183: { int top = sp; sp = top + 1; intStack[top] = 1; sp = top; intStack[top - 1] = intStack[top - 1] << intStack[top]; sp = top - 1; intStack[top - 2] = intStack[top - 2] + intStack[top - 1]; return 0; }
         case 184: { int top = sp; sp = top + 1; intStack[top] = 9; sp = top + 3; intStack[top + 2] = intStack[top]; intStack[top + 1] = intStack[top - 1]; return 0; }
         case 185: { int top = sp; intStack[top - 1] = -intStack[top - 1]; sp = top - 1; intStack[top - 2] = intStack[top - 2] & intStack[top - 1]; return 0; }
         case 186: { int top = sp; sp = top - 1; refStack[top - 1] = null; intStack[top - 2] = -intStack[top - 2]; return 0; }
         case 187: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] | intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 3] + intStack[top - 2]; sp = top - 1; intStack[top - 2] = intStack[top - 3]; return 0; }
         case 188: intStack[sp++] = 49; return 0;
         case 189: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] << intStack[top - 1]; sp = top; int value = intStack[top - 1] = intStack[top - 2]; intStack[top - 2] = intStack[top - 3]; intStack[top - 3] = intStack[top - 4]; intStack[top - 4] = value; return 0; }
         case 190: { int top = sp; intStack[top - 1] = -intStack[top - 1]; sp = top - 1; intStack[top - 2] = intStack[top - 2] ^ intStack[top - 1]; sp = top; intStack[top - 1] = intStack[top - 2]; return 0; }
         case 191: { int top = sp; intStack[top - 1] = -intStack[top - 1]; sp = top + 1; intStack[top] = -1; return 0; }
         case 192: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] - intStack[top - 1]; sp = top; intStack[top - 1] = 1; return 0; }
         case 193: { int top = sp; sp = top + 1; intStack[top] = 29; intStack[top] = -intStack[top]; return 0; }
         case 194: { int top = sp; sp = top + 1; intStack[top] = 1; sp = top; intStack[top - 1] = intStack[top - 1] << intStack[top]; return 0; }
         case 195: { int top = sp; sp = top + 1; intStack[top] = 8; sp = top + 2; intStack[top + 1] = 0; return 0; }
         case 196: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] / intStack[top - 1]; sp = top - 2; refStack[top - 2] = null; return 0; }
         case 197: intStack[sp++] = 57; return 0;
         case 198: { int top = sp; sp = top - 1; refStack[top - 1] = null; sp = top + 1; intStack[top] = intStack[top - 2]; intStack[top - 1] = intStack[top - 3]; return 0; }
         case 199: { int top = sp; sp = top + 1; intStack[top] = -1; sp = top; intStack[top - 1] = intStack[top - 1] ^ intStack[top]; int value = intStack[top - 1]; intStack[top - 1] = intStack[top - 2]; intStack[top - 2] = value; return 0; }
         case 200: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] - intStack[top - 1]; sp = top; intStack[top - 1] = intStack[top - 2]; return 0; }
         case 201: { int top = sp; sp = top + 1; refStack[top] = null; Object ref = refStack[top]; refStack[top] = null; intStack[top] = ((int[]) ref).length; return 0; }
         case 202: { int top = sp; sp = top + 1; intStack[top] = 47; sp = top + 3; intStack[top + 2] = intStack[top]; intStack[top + 1] = intStack[top - 1]; sp = top + 2; intStack[top + 1] = intStack[top + 1] & intStack[top + 2]; return 0; }
         case 203: { int top = sp; sp = top + 1; intStack[top] = 71; intStack[top] = -intStack[top]; return 0; }
         case 204: { int top = sp; sp = top + 1; intStack[top] = intStack[top - 1]; intStack[top] = -intStack[top]; sp = top + 2; intStack[top + 1] = -1; return 0; }
         case 205: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] | intStack[top - 2]; int value = intStack[top - 2]; intStack[top - 2] = intStack[top - 3]; intStack[top - 3] = value; sp = top - 2; refStack[top - 2] = null; return 0; }
         case 206: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] - intStack[top - 1]; sp = top; intStack[top - 1] = 1; sp = top + 2; intStack[top + 1] = intStack[top - 1]; intStack[top] = intStack[top - 2]; return 0; }
         case 207: { int top = sp; sp = top - 1; refStack[top - 1] = null; intStack[top - 2] = -intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 3] | intStack[top - 2]; return 0; }
         case 208: intStack[sp++] = 123; return 0;
         case 209: { int top = sp; sp = top + 1; intStack[top] = 5; sp = top + 2; intStack[top + 1] = 0; sp = top + 1; intStack[top] = intStack[top] / intStack[top + 1]; return 0; }
         case 210: intStack[sp++] = 3; return 0;
         case 211: { int top = sp; sp = top + 1; intStack[top] = intStack[top - 1]; sp = top + 2; intStack[top + 1] = -1; return 0; }
         case 212: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] << intStack[top - 1]; sp = top; int value = intStack[top - 1] = intStack[top - 2]; intStack[top - 2] = intStack[top - 3]; intStack[top - 3] = intStack[top - 4]; intStack[top - 4] = value; sp = top - 1; refStack[top - 1] = null; return 0; }
         case 213: { int top = sp; intStack[top - 1] = -intStack[top - 1]; sp = top - 1; intStack[top - 2] = intStack[top - 2] & intStack[top - 1]; sp = top; int value = intStack[top - 1] = intStack[top - 2]; intStack[top - 2] = intStack[top - 3]; intStack[top - 3] = intStack[top - 4]; intStack[top - 4] = value; return 0; }
         case 214: intStack[sp++] = 99; return 0;
         case 215: { int top = sp; sp = top + 1; intStack[top] = intStack[top - 1]; sp = top + 2; intStack[top + 1] = -1; sp = top + 1; intStack[top] = intStack[top] ^ intStack[top + 1]; return 0; }
         case 216: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] & intStack[top - 1]; sp = top; intStack[top - 1] = 1; sp = top - 1; intStack[top - 2] = intStack[top - 2] << intStack[top - 1]; return 0; }
         case 217: { int top = sp; sp = top + 1; intStack[top] = 1; intStack[top] = -intStack[top]; sp = top + 2; intStack[top + 1] = intStack[top]; return 0; }
         case 218: { int top = sp; sp = top + 1; intStack[top] = 1; sp = top; intStack[top - 1] = intStack[top - 1] - intStack[top]; sp = top + 1; intStack[top] = intStack[top - 1]; return 0; }
         case 219: { int top = sp; sp = top + 1; intStack[top] = 61; sp = top + 2; intStack[top + 1] = 0; return 0; }
         case 220: intStack[sp++] = 13; return 0;
         case 221: intStack[sp++] = 81; return 0;
         case 222: intStack[sp++] = 90; return 0;
         case 223: intStack[sp++] = 30; return 0;
         case 224: intStack[sp++] = 255; return 0;
         case 225: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] | intStack[top - 1]; sp = top + 1; intStack[top] = intStack[top - 2]; intStack[top - 1] = intStack[top - 3]; sp = top; intStack[top - 1] = intStack[top] & intStack[top - 1]; return 0; }
         case 226: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] | intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 2] & intStack[top - 3]; sp = top - 3; refStack[top - 3] = null; return 0; }
         case 227: intStack[sp++] = 150; return 0;
         case 228: { int top = sp; sp = top - 1; intStack[15] = intStack[top - 1]; sp = top; intStack[top - 1] = intStack[14]; return 0; }
         case 229: { int top = sp; sp = top + 1; intStack[top] = intStack[15]; sp = top + 3; intStack[top + 2] = intStack[top]; intStack[top + 1] = intStack[top - 1]; return 0; }
         case 230: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] ^ intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 2] & intStack[top - 3]; sp = top - 3; intStack[top - 4] = intStack[top - 4] | intStack[top - 3]; return 0; }
         case 231: { int top = sp; sp = top - 1; intStack[16] = intStack[top - 1]; sp = top; refStack[top - 1] = refStack[13]; Object ref = refStack[top - 1]; refStack[top - 1] = null; intStack[top - 1] = ((int[]) ref).length; return 0; }
         case 232: { int top = sp; refStack[top - 1] = new char[intStack[top - 1]]; sp = top - 1; Object ref = refStack[top - 1]; refStack[top - 1] = null; refStack[17] = ref; return 0; }
         case 233: { int top = sp; sp = top + 1; intStack[top] = intStack[18]; sp = top + 2; refStack[top + 1] = refStack[13]; return 0; }
         case 234: { int top = sp; Object ref = refStack[top - 1]; refStack[top - 1] = null; intStack[top - 1] = ((int[]) ref).length; return 0; }
         case 235: { int top = sp; sp = top - 2; BuildConfig = intStack[top - 2] >= intStack[top - 1] ? 0 : 1; return 0; }
         case 236: { int top = sp; sp = top + 1; refStack[top] = refStack[17]; sp = top + 2; intStack[top + 1] = intStack[18]; sp = top + 3; refStack[top + 2] = refStack[13]; return 0; }
         case 237: { int top = sp; sp = top + 1; intStack[top] = intStack[18]; sp = top; Object ref = refStack[top - 1]; refStack[top - 1] = null; intStack[top - 1] = ((int[]) ref)[intStack[top]]; return 0; }
         case 238: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] | intStack[top - 2]; intStack[top - 2] = (char) intStack[top - 2]; sp = top - 4; Object ref = refStack[top - 4]; refStack[top - 4] = null; ((char[]) ref)[intStack[top - 3]] = (char) intStack[top - 2]; return 0; }
         case 239: { int top = sp; sp = top + 1; intStack[top] = intStack[18]; sp = top + 2; intStack[top + 1] = 1; return 0; }
         case 240: refStack[sp++] = refStack[17]; return 0;
         case 241: { int top = sp; sp = top + 1; intStack[top] = 2; sp = top + 2; intStack[top + 1] = 2; sp = top + 1; intStack[top] = intStack[top] % intStack[top + 1]; return 0; }
         case 242: { int top = sp; sp = top + 1; intStack[top] = 2; sp = top + 2; intStack[top + 1] = 2; return 0; }
         case 243: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] % intStack[top - 1]; sp = top - 2; refStack[top - 2] = null; return 0; }
         case 244: { int top = sp; sp = top + 1; intStack[top] = 51; sp = top + 2; intStack[top + 1] = intStack[top]; return 0; }
         case 245: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] & intStack[top - 2]; int value = intStack[top - 2]; intStack[top - 2] = intStack[top - 3]; intStack[top - 3] = value; return 0; }
         case 246: { int top = sp; intStack[top - 1] = -intStack[top - 1]; sp = top - 1; intStack[top - 2] = intStack[top - 2] & intStack[top - 1]; sp = top; intStack[top - 1] = 1; return 0; }
         case 247: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] << intStack[top - 1]; sp = top - 2; intStack[top - 3] = intStack[top - 3] + intStack[top - 2]; return 0; }
         case 248: intStack[sp++] = 111; return 0;
         case 249: { int top = sp; sp = top + 1; intStack[top] = intStack[top - 1]; sp = top + 2; intStack[top + 1] = -1; sp = top + 4; intStack[top + 3] = intStack[top + 1]; intStack[top + 2] = intStack[top]; return 0; }
         case 250: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] | intStack[top - 1]; sp = top; intStack[top - 1] = 1; return 0; }
         case 251: { int top = sp; sp = top + 1; refStack[top] = refStack[13]; sp = top + 2; intStack[top + 1] = intStack[18]; return 0; }
         case 252: { int top = sp; sp = top - 1; Object ref = refStack[top - 2]; refStack[top - 2] = null; intStack[top - 2] = ((int[]) ref)[intStack[top - 1]]; sp = top; intStack[top - 1] = intStack[16]; return 0; }
         case 253: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] | intStack[top - 2]; intStack[top - 2] = (char) intStack[top - 2]; return 0; }
         case 254: { int top = sp; sp = top - 3; Object ref = refStack[top - 3]; refStack[top - 3] = null; char[] chars = (char[]) ref; chars[intStack[top - 2]] = (char) intStack[top - 1]; sp = top - 2; intStack[top - 3] = intStack[18]; return 0; }
         case 255: intStack[sp++] = 163; return 0;
         case 256: { int top = sp; intStack[top - 1] = -intStack[top - 1]; sp = top - 1; intStack[top - 2] = intStack[top - 2] | intStack[top - 1]; return 0; }
         case 257: { int top = sp; intStack[top - 1] = -intStack[top - 1]; sp = top - 1; intStack[top - 2] = intStack[top - 2] ^ intStack[top - 1]; return 0; }
         case 258: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] & intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 2] | intStack[top - 3]; int value = intStack[top - 3]; intStack[top - 3] = intStack[top - 4]; intStack[top - 4] = value; return 0; }
         case 259: { int top = sp; sp = top - 1; refStack[top - 1] = null; sp = top - 2; intStack[top - 3] = intStack[top - 3] - intStack[top - 2]; return 0; }
         case 260: { int top = sp; sp = top + 1; intStack[top] = 1; sp = top + 2; intStack[top + 1] = intStack[top]; return 0; }
         case 261: intStack[sp++] = 65; return 0;
         case 262: { int top = sp; sp = top + 1; intStack[top] = 2; sp = top + 2; intStack[top + 1] = 5; return 0; }
         case 263: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] >>> intStack[top - 1]; return 0; }
         case 264: intStack[sp++] = 47; return 0;
         case 265: { int top = sp; sp = top + 1; intStack[top] = 1; sp = top; intStack[top - 1] = intStack[top - 1] << intStack[top]; intStack[top - 1] = -intStack[top - 1]; return 0; }
         case 266: { int top = sp; intStack[top - 1] = -intStack[top - 1]; sp = top - 1; intStack[top - 2] = intStack[top - 1] | intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 3] + intStack[top - 2]; return 0; }
         case 267: { int top = sp; sp = top + 1; intStack[top] = 29; sp = top + 2; intStack[top + 1] = intStack[top]; return 0; }
         case 268: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 1] | intStack[top - 2]; sp = top - 2; intStack[top - 3] = intStack[top - 3] + intStack[top - 2]; sp = top - 1; intStack[top - 2] = 1; return 0; }
         case 269: { int top = sp; sp = top + 1; intStack[top] = intStack[top - 1]; intStack[top] = -intStack[top]; return 0; }
         case 270: intStack[sp++] = 28958; return 0;
         case 271: { int top = sp; sp = top + 1; intStack[top] = 13; sp = top + 3; intStack[top + 2] = intStack[top]; intStack[top + 1] = intStack[top - 1]; sp = top + 5; intStack[top + 4] = intStack[top + 2]; intStack[top + 3] = intStack[top + 1]; return 0; }
         case 272: { int top = sp; sp = top - 1; intStack[top - 2] = intStack[top - 2] << intStack[top - 1]; sp = top - 2; intStack[top - 3] = intStack[top - 3] + intStack[top - 2]; sp = top - 1; intStack[top - 2] = intStack[top - 3]; return 0; }
         case 273: intStack[sp++] = 43; return 0;
         case 274: intStack[sp++] = 40; return 0;
         case 275: intStack[sp++] = 72; return 0;
      }
      return instruction;
   }

  	public BuildConfig(Object ref, int value) {
		refStack[13] = ref;
		intStack[14] = value;
		sp = 0;
		bp = -1;
	}

	   public BuildConfig(int value) {
		intStack[13] = value;
		sp = 0;
		bp = -1;
	}

	   public BuildConfig() {
		sp = 0;
		bp = -1;
	}
}
