package io.weldaria.softpos.kernelsdk.nfcreaders.readers;

/**
 * Stack machine that runs one small step per execute call. The object, int, long, float and double
 * arrays share one stackTop, so a value pushed at position n sits at index n of whichever array
 * fits its type, and the other arrays' slot n is ignored. Object slots 8, 9 and 10 hold cond,
 * candidate and container, and intStack[9] is a scratch register. Pushes that reach those
 * positions overwrite them, and any push past index 10 throws ArrayIndexOutOfBoundsException.
 */
public class InternalReaderonMessageSet1 {
	
public Object initialObject;
/**
 * Serves as the frame size in case 3 and as the pushed value in case 7.
 */
public int operand;
public long longInput;
public float floatInput;
public Object resultObject;
public int intResult;
public long longSpare;
public float floatResult;
public double doubleRegister;
public double spareDouble;
private final int[] intStack = new int[11];
private final long[] longStack = new long[11];
private final float[] floatStack = new float[11];
private final double[] doubleStack = new double[11];
private final Object[] objectStack = new Object[11];

private int stackTop, framePointer;

/**
 * Handled IDs return 0 and unknown IDs are returned unchanged. An ID of 0 falls to the default
 * branch and so also returns 0.
 */
public int execute(int transitionID)
{
switch(transitionID) {
case 1: /* PUSH candidate*/
{
objectStack[stackTop++] = objectStack[9];
return 0;
}
case 2: /* PUSH initialObject*/
{
objectStack[stackTop++] = initialObject;
return 0;
}
case 3: /* POP frame*/
{
int frameSize = operand;
// Drops frameSize entries and points framePointer at the first dropped one. The "POP from frame"
// cases then read those entries bottom-up. Reading from the frame before this case runs uses index
// -1 and throws.
framePointer = stackTop -= frameSize;
return 0;
}
case 4: /* POP from frame to resultObject*/
{
Object xo = objectStack[framePointer++];
// Only object slots are cleared after reading, so the stack holds no stale reference. Primitive
// slots need no clearing.
objectStack[framePointer - 1] = null;
resultObject = xo;
return 0;
}
case 5: /* PUSH 39*/
{
intStack[stackTop++] = 39;
return 0;
}
case 6: /* POP from frame to intResult*/
{
int xi = intStack[framePointer++];
intResult = xi;
return 0;
}
case 7: /* PUSH operand*/
{
intStack[stackTop++] = operand;
return 0;
}
case 8: /* PUSH 48 0*/
{
intStack[stackTop++] = 48;
intStack[stackTop++] = 0;
return 0;
}
case 9: /* PUSH (binary- left right)*/
{
int right = intStack[--stackTop];
int left = intStack[--stackTop];
int value = ((left-right));
intStack[stackTop++] = value;
return 0;
}
case 10: /* POP (binary!= top 0) to intResult*/
{
int right = intStack[--stackTop];
// Any nonzero value gives 1, for example -7 gives 1.
intResult = ((right!=0) ? 1 : 0);
return 0;
}
case 11: /* PUSH cond*/
{
Object x = objectStack[8];
objectStack[stackTop++] = x;
return 0;
}
case 12: /* DUP*/
{
Object z1 = objectStack[stackTop - 1];
objectStack[stackTop++] = z1;
return 0;
}
case 13: /* POP (unary null!= top) to intResult*/
{
Object value = objectStack[--stackTop];
objectStack[stackTop] = null;
intResult = ((value!=null) ? 1 : 0);
return 0;
}
case 14: /* POP*/
{
stackTop--;
objectStack[stackTop] = null;
return 0;
}
case 15: /* MOVE top to resultObject without popping*/
{
// stackTop is unchanged, so the slot stays counted but now holds null.
Object xo = objectStack[stackTop - 1];
objectStack[stackTop - 1] = null;
resultObject = xo;
return 0;
}
case 16: /* PUSH null*/
{
objectStack[stackTop++] = null;
return 0;
}
case 17: /* PUSH 4*/
{
intStack[stackTop++] = 4;
return 0;
}
case 18: /* PUSH 0*/
{
intStack[stackTop++] = 0;
return 0;
}
case 19: /* POP from frame to floatResult*/
{
float xf = floatStack[framePointer++];
floatResult = xf;
return 0;
}
case 20: /* PUSH floatInput*/
{
floatStack[stackTop++] = floatInput;
return 0;
}
case 21: /* PUSH 0f 0f*/
{
floatStack[stackTop++] = 0;
floatStack[stackTop++] = 0;
return 0;
}
case 22: /* PUSH (compare top 0f)*/
{
// The 0f pushed here is popped at once, so the top float is compared against zero. NaN fails both
// tests and gives -1, and -0f equals 0f and gives 0.
floatStack[stackTop++] = 0;
float op2 = floatStack[--stackTop];
float op1 = floatStack[--stackTop];
int value = ((op1>op2) ? 1 : ((op1==op2) ? 0 : -1));
intStack[stackTop++] = value;
return 0;
}
case 23: /* PUSH (binary+ left right)*/
{
int right = intStack[--stackTop];
int left = intStack[--stackTop];
int value = ((left+right));
intStack[stackTop++] = value;
return 0;
}
case 24: /* PUSH 2*/
{
intStack[stackTop++] = 2;
return 0;
}
case 25: /* PUSH candidate, POP to container, PUSH candidate*/
{
// Leaves container equal to candidate with candidate on top, so both later reads see the same
// array.
objectStack[stackTop++] = objectStack[9];
Object b2 = objectStack[--stackTop];
objectStack[stackTop] = null;
objectStack[10] = b2;
objectStack[stackTop++] = objectStack[9];
return 0;
}
case 26: /* replace top with its byte[] length*/
{
Object xo = objectStack[stackTop - 1];
objectStack[stackTop - 1] = null;
// The array is replaced in place by its length at the same position. A non-byte[] value throws
// ClassCastException and null throws NullPointerException.
intStack[stackTop - 1] = ((byte[])xo).length;
return 0;
}
case 27: /* POP to intStack[9], PUSH container*/
{
int b1 = intStack[--stackTop];
// intStack[9] is also stack position 9. A later int push that reaches that depth overwrites the
// saved value.
intStack[9] = b1;
objectStack[stackTop++] = objectStack[10];
return 0;
}
case 28: /* PUSH intStack[9]*/
{
intStack[stackTop++] = intStack[9];
return 0;
}
case 29: /* PUSH longInput*/
{
longStack[stackTop++] = longInput;
return 0;
}
case 30: /* PUSH 0l*/
{
longStack[stackTop++] = 0l;
return 0;
}
case 31: /* PUSH (compare long left right)*/
{
long right = longStack[--stackTop];
long left = longStack[--stackTop];
// Yields -1, 0 or 1, the same as Long.compare.
int value = ((left<right) ? -1 : ((left==right) ? 0 : 1));
intStack[stackTop++] = value;
return 0;
}
case 32: /* PUSH candidate 2*/
{
objectStack[stackTop++] = objectStack[9];
intStack[stackTop++] = 2;
return 0;
}
case 33: /* PUSH (byte[] get index)*/
{
int index = intStack[--stackTop];
Object xo = objectStack[stackTop - 1];
objectStack[stackTop - 1] = null;
// Bytes are sign-extended, so a stored 0x80 yields -128, not 128. An index outside the array
// throws ArrayIndexOutOfBoundsException.
int value = ((byte[])xo)[index];
intStack[stackTop - 1] = value;
return 0;
}
case 34: /* PUSH (byte[] get candidate 3)*/
{
objectStack[stackTop++] = objectStack[9];
intStack[stackTop++] = 3;
int index = intStack[--stackTop];
Object xo = objectStack[stackTop - 1];
objectStack[stackTop - 1] = null;
int value = ((byte[])xo)[index];
intStack[stackTop - 1] = value;
return 0;
}
case 35: /* POP to container, PUSH (size byte[] candidate)*/
{
// Order matters: the top object is stored into container before candidate's length replaces the
// top.
Object xo = objectStack[--stackTop];
objectStack[stackTop] = null;
objectStack[10] = xo;
objectStack[stackTop++] = objectStack[9];
Object value = objectStack[stackTop - 1];
objectStack[stackTop - 1] = null;
intStack[stackTop - 1] = ((byte[])value).length;
return 0;
}
case 36: /* POP to intStack[9], PUSH container 4*/
{
intStack[9] = intStack[--stackTop];
objectStack[stackTop++] = objectStack[10];
intStack[stackTop++] = 4;
return 0;
}
case 37: /* PUSH (binary>> top 16)*/
{
intStack[stackTop++] = 16;
int right = intStack[--stackTop];
int left = intStack[--stackTop];
// Arithmetic shift keeps the sign. 0x30000 >> 16 is 3 and -65536 >> 16 is -1.
int value = ((left>>right));
intStack[stackTop++] = value;
return 0;
}
case 38: /* PUSH 0 2 null*/
{
intStack[stackTop++] = 0;
intStack[stackTop++] = 2;
objectStack[stackTop++] = null;
return 0;
}
case 39: /* PUSH (byte[] get candidate 2)*/
{
objectStack[stackTop++] = objectStack[9];
intStack[stackTop++] = 2;
int index = intStack[--stackTop];
Object xo = objectStack[stackTop - 1];
objectStack[stackTop - 1] = null;
int value = ((byte[])xo)[index];
intStack[stackTop - 1] = value;
return 0;
}
case 40: /* POP to container, PUSH candidate*/
{
Object b2 = objectStack[--stackTop];
objectStack[stackTop] = null;
objectStack[10] = b2;
objectStack[stackTop++] = objectStack[9];
return 0;
}
case 41: /* POP (size byte[] top) to intStack[9]*/
{
Object xo = objectStack[stackTop - 1];
objectStack[stackTop - 1] = null;
intStack[stackTop - 1] = ((byte[])xo).length;
intStack[9] = intStack[--stackTop];
return 0;
}
case 42: /* PUSH container*/
{
objectStack[stackTop++] = objectStack[10];
return 0;
}
case 43: /* PUSH 16*/
{
intStack[stackTop++] = 16;
return 0;
}
case 44: /* PUSH (binary+ a (binary>> b c))*/
{
// The shift count is on top, then the value to shift, then the addend. For example, 5, 0x20000, 16
// gives 5 + 2 = 7.
int right = intStack[--stackTop];
int left = intStack[--stackTop];
intStack[stackTop++] = ((left>>right));
int right2 = intStack[--stackTop];
int left2 = intStack[--stackTop];
intStack[stackTop++] = ((left2+right2));
return 0;
}
case 45: /* PUSH 2 null*/
{
intStack[stackTop++] = 2;
objectStack[stackTop++] = null;
return 0;
}
case 46: /* PUSH (byte[] get top 2)*/
{
intStack[stackTop++] = 2;
int index = intStack[--stackTop];
Object xo = objectStack[stackTop - 1];
objectStack[stackTop - 1] = null;
int value = ((byte[])xo)[index];
intStack[stackTop - 1] = value;
return 0;
}
case 47: /* POP to intStack[9]*/
{
intStack[9] = intStack[--stackTop];
return 0;
}
case 48: /* PUSH 4 intStack[9]*/
{
intStack[stackTop++] = 4;
intStack[stackTop++] = intStack[9];
return 0;
}
case 49: /* POP, PUSH null*/
{
objectStack[--stackTop] = null;
objectStack[stackTop++] = null;
return 0;
}
case 50: /* PUSH (binary% top 2)*/
{
intStack[stackTop++] = 2;
int right = intStack[--stackTop];
int left = intStack[--stackTop];
// Java's % keeps the dividend's sign, so -3 % 2 is -1, not 1.
int value = ((left%right));
intStack[stackTop++] = value;
return 0;
}
case 51: /* NOP*/
{
return 0;
}
case 52: /* PUSH (binary+ top 61), DUP*/
{
intStack[stackTop++] = 61;
int right = intStack[--stackTop];
int left = intStack[--stackTop];
int value = ((left+right));
intStack[stackTop++] = value;
int d1 = intStack[stackTop - 1];
intStack[stackTop++] = d1;
return 0;
}
case 53: /* PUSH 128*/
{
intStack[stackTop++] = 128;
return 0;
}
case 54: /* PUSH (binary% left right)*/
{
int right = intStack[--stackTop];
int left = intStack[--stackTop];
int value = ((left%right));
intStack[stackTop++] = value;
return 0;
}
case 55: /* POP (unary 0== top) to intResult*/
{
int value = intStack[--stackTop];
// Gives 1 only for zero, the inverse of case 10.
intResult = ((value!=0) ? 0 : 1);
return 0;
}
case 56: /* PUSH 71*/
{
intStack[stackTop++] = 71;
return 0;
}
case 57: /* PUSH 41*/
{
intStack[stackTop++] = 41;
return 0;
}
case 58: /* PUSH 1*/
{
intStack[stackTop++] = 1;
return 0;
}
case 59: /* PUSH (binary+ top 77)*/
{
intStack[stackTop++] = 77;
int right = intStack[--stackTop];
int left = intStack[--stackTop];
int value = ((left+right));
intStack[stackTop++] = value;
return 0;
}
case 60: /* DUP, PUSH 128*/
{
int d1 = intStack[stackTop - 1];
intStack[stackTop++] = d1;
intStack[stackTop++] = 128;
return 0;
}
case 61: /* PUSH 59*/
{
intStack[stackTop++] = 59;
return 0;
}
case 62: /* PUSH 0, then (binary/ top 0)*/
{
intStack[stackTop++] = 0;
stackTop--;
intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
return 0;
}
case 63: /* PUSH 23*/
{
intStack[stackTop++] = 23;
return 0;
}
case 64: /* PUSH (binary+ left right), DUP*/
{
int right = intStack[--stackTop];
int left = intStack[--stackTop];
int value = ((left+right));
intStack[stackTop++] = value;
intStack[stackTop++] = value;
return 0;
}
case 65: /* PUSH candidate 4*/
{
objectStack[stackTop++] = objectStack[9];
intStack[stackTop++] = 4;
return 0;
}
case 66: /* PUSH container 4 intStack[9]*/
{
objectStack[stackTop++] = objectStack[10];
intStack[stackTop++] = 4;
intStack[stackTop++] = intStack[9];
return 0;
}
case 67: /* PUSH 65*/
{
intStack[stackTop++] = 65;
return 0;
}
case 68: /* PUSH (binary% top 128)*/
{
intStack[stackTop++] = 128;
int right = intStack[--stackTop];
int left = intStack[--stackTop];
// For example 200 % 128 is 72, but -5 % 128 stays -5 because the sign follows the dividend.
int value = ((left%right));
intStack[stackTop++] = value;
return 0;
}
case 69: /* PUSH 107*/
{
intStack[stackTop++] = 107;
return 0;
}
case 70: /* PUSH 35*/
{
intStack[stackTop++] = 35;
return 0;
}
case 71: /* POP to intResult*/
{
int xi = intStack[--stackTop];
intResult = xi;
return 0;
}
case 72: /* PUSH 37*/
{
intStack[stackTop++] = 37;
return 0;
}
case 73: /* PUSH 90*/
{
intStack[stackTop++] = 90;
return 0;
}
case 74: /* PUSH 9*/
{
intStack[stackTop++] = 9;
return 0;
}
case 75: /* PUSH 60*/
{
intStack[stackTop++] = 60;
return 0;
}
case 76: /* PUSH 81*/
{
intStack[stackTop++] = 81;
return 0;
}
case 77: /* PUSH 24*/
{
intStack[stackTop++] = 24;
return 0;
}
case 78: /* PUSH 46*/
{
intStack[stackTop++] = 46;
return 0;
}
case 79: /* RESET stack to initialObject*/
{
// Clears only slots below stackTop and leaves framePointer as it was.
for (int i = stackTop - 1; i >= 0; --i) {
objectStack[i] = null;
}
// Leaves one entry, initialObject, at the bottom.
stackTop = 1;
objectStack[0] = initialObject;
return 0;
}
case 80: /* PUSH null cond*/
{
objectStack[stackTop++] = null;
objectStack[stackTop++] = objectStack[8];
return 0;
}
case 81: /* PUSH candidate null*/
{
objectStack[stackTop++] = objectStack[9];
objectStack[stackTop++] = null;
return 0;
}
case 82: /* PUSH 3 null*/
{
intStack[stackTop++] = 3;
objectStack[stackTop++] = null;
return 0;
}
case 83: /* PUSH (binary% top 2), POP*/
{
intStack[stackTop++] = 2;
int right = intStack[--stackTop];
int left = intStack[--stackTop];
int value = ((left%right));
intStack[stackTop++] = value;
objectStack[--stackTop] = null;
return 0;
}
case 84: /* PUSH 29*/
{
intStack[stackTop++] = 29;
return 0;
}
case 85: /* DUP*/
{
// Integer counterpart of case 12. It copies the int at the top, not the object.
int z1 = intStack[stackTop - 1];
intStack[stackTop++] = z1;
return 0;
}
case 86: /* PUSH 62 0, then (binary/ 62 0)*/
{
intStack[stackTop++] = 62;
intStack[stackTop++] = 0;
stackTop--;
intStack[stackTop - 1] /= intStack[stackTop];
return 0;
}
case 87: /* PUSH null candidate*/
{
objectStack[stackTop++] = null;
objectStack[stackTop++] = objectStack[9];
return 0;
}
case 88: /* PUSH cond null*/
{
objectStack[stackTop++] = objectStack[8];
objectStack[stackTop++] = null;
return 0;
}
case 89: /* PUSH 3*/
{
intStack[stackTop++] = 3;
return 0;
}
case 90: /* PUSH (binary% 2 2)*/
{
intStack[stackTop++] = 2;
intStack[stackTop++] = 2;
// Always yields 0, since both operands are 2.
int right = intStack[--stackTop];
int left = intStack[--stackTop];
int value = ((left%right));
intStack[stackTop++] = value;
return 0;
}
case 91: /* PUSH (binary+ top 75)*/
{
intStack[stackTop++] = 75;
int right = intStack[--stackTop];
int left = intStack[--stackTop];
int value = ((left+right));
intStack[stackTop++] = value;
return 0;
}
case 92: /* PUSH 73*/
{
intStack[stackTop++] = 73;
return 0;
}
case 93: /* PEEK to intResult*/
{
// Reads the top int without popping, unlike case 71.
int xi = intStack[stackTop - 1];
intResult = xi;
return 0;
}
case 94: /* PUSH (binary+ top 31)*/
{
intStack[stackTop++] = 31;
int right = intStack[--stackTop];
int left = intStack[--stackTop];
int value = ((left+right));
intStack[stackTop++] = value;
return 0;
}
case 95: /* PUSH 10*/
{
intStack[stackTop++] = 10;
return 0;
}
case 96: /* PUSH 2 2*/
{
intStack[stackTop++] = 2;
intStack[stackTop++] = 2;
return 0;
}
case 97: /* PUSH (binary% left right), POP*/
{
int right = intStack[--stackTop];
int left = intStack[--stackTop];
int value = ((left%right));
intStack[stackTop++] = value;
objectStack[--stackTop] = null;
return 0;
}
case 98: /* PUSH 79*/
{
intStack[stackTop++] = 79;
return 0;
}
case 99: /* PUSH (binary+ left right), DUP, PUSH 128*/
{
int right = intStack[--stackTop];
int left = intStack[--stackTop];
int value = ((left+right));
intStack[stackTop++] = value;
intStack[stackTop++] = value;
intStack[stackTop++] = 128;
return 0;
}
case 100: /* PUSH 76*/
{
intStack[stackTop++] = 76;
return 0;
}
case 101: /* PUSH cond candidate*/
{
objectStack[stackTop++] = objectStack[8];
objectStack[stackTop++] = objectStack[9];
return 0;
}
case 102: /* PUSH null, replace top with its int[] length*/
{
objectStack[stackTop++] = null;
Object xo = objectStack[stackTop - 1];
objectStack[stackTop - 1] = null;
intStack[stackTop - 1] = ((int[])xo).length;
return 0;
}
case 103: /* POP, PUSH 0*/
{
objectStack[--stackTop] = null;
intStack[stackTop++] = 0;
return 0;
}
case 104: /* PUSH 49*/
{
intStack[stackTop++] = 49;
return 0;
}
case 105: /* PUSH (binary+ top 101)*/
{
intStack[stackTop++] = 101;
int right = intStack[--stackTop];
int left = intStack[--stackTop];
int value = ((left+right));
intStack[stackTop++] = value;
return 0;
}
case 106: /* PUSH 109*/
{
intStack[stackTop++] = 109;
return 0;
}
case 107: /* DUP, PUSH (binary% top 128)*/
{
int d1 = intStack[stackTop - 1];
intStack[stackTop++] = d1;
intStack[stackTop++] = 128;
int right = intStack[--stackTop];
int left = intStack[--stackTop];
int value = ((left%right));
intStack[stackTop++] = value;
return 0;
}
case 108: /* PUSH 25*/
{
intStack[stackTop++] = 25;
return 0;
}
case 109: /* PUSH 98*/
{
intStack[stackTop++] = 98;
return 0;
}
case 110: /* PUSH 77*/
{
intStack[stackTop++] = 77;
return 0;
}
case 111: /* PUSH 72*/
{
intStack[stackTop++] = 72;
return 0;
}
case 112: /* PUSH 119*/
{
intStack[stackTop++] = 119;
return 0;
}
case 113: /* PUSH (binary+ top 97)*/
{
intStack[stackTop++] = 97;
int right = intStack[--stackTop];
int left = intStack[--stackTop];
int value = ((left+right));
intStack[stackTop++] = value;
return 0;
}
case 114: /* PUSH (binary+ top 11), DUP*/
{
intStack[stackTop++] = 11;
int right = intStack[--stackTop];
int left = intStack[--stackTop];
int value = ((left+right));
intStack[stackTop++] = value;
int d1 = intStack[stackTop - 1];
intStack[stackTop++] = d1;
return 0;
}
case 115: /* replace top with its int[] length*/
{
Object xo = objectStack[stackTop - 1];
objectStack[stackTop - 1] = null;
intStack[stackTop - 1] = ((int[])xo).length;
return 0;
}
case 116: /* PUSH 105*/
{
intStack[stackTop++] = 105;
return 0;
}
case 117: /* PUSH (binary+ top 9), DUP*/
{
intStack[stackTop++] = 9;
int right = intStack[--stackTop];
int left = intStack[--stackTop];
int value = ((left+right));
intStack[stackTop++] = value;
int d1 = intStack[stackTop - 1];
intStack[stackTop++] = d1;
return 0;
}
case 118: /* PUSH 31*/
{
intStack[stackTop++] = 31;
return 0;
}
case 119: /* PUSH null, replace top with its int[] length, POP*/
{
objectStack[stackTop++] = null;
Object xo = objectStack[stackTop - 1];
objectStack[stackTop - 1] = null;
intStack[stackTop - 1] = ((int[])xo).length;
objectStack[--stackTop] = null;
return 0;
}
case 120: /* PUSH (binary+ top 123)*/
{
intStack[stackTop++] = 123;
int right = intStack[--stackTop];
int left = intStack[--stackTop];
int value = ((left+right));
intStack[stackTop++] = value;
return 0;
}
case 121: /* PUSH (binary+ top 23)*/
{
intStack[stackTop++] = 23;
int right = intStack[--stackTop];
int left = intStack[--stackTop];
int value = ((left+right));
intStack[stackTop++] = value;
return 0;
}
case 122: /* PUSH 87*/
{
intStack[stackTop++] = 87;
return 0;
}
case 123: /* PUSH 63*/
{
intStack[stackTop++] = 63;
return 0;
}
case 124: /* PUSH 51*/
{
intStack[stackTop++] = 51;
return 0;
}
default: return transitionID;
}}

public InternalReaderonMessageSet1()
{
// framePointer starts at -1 until case 3 sets a frame.
stackTop = 0; framePointer = -1;
}

public InternalReaderonMessageSet1(Object cond)
{
// Puts cond at slot 8, above the working area, so pushes stay below it while stackTop is under 8.
objectStack[8] = cond;
stackTop = 0; framePointer = -1;
}

public InternalReaderonMessageSet1(Object cond, Object candidate)
{
// Puts candidate at slot 9, the slot read by the "candidate" cases. Container (slot 10) starts as
// null until case 25, 35 or 40 fills it.
objectStack[8] = cond;objectStack[9] = candidate;
stackTop = 0; framePointer = -1;
}
}
