/*
 * Interprets single opcodes against five typed stacks that share one top index, so each push goes
 * to the slot number the index names, whatever its type. A caller sets the public input fields
 * (input, intArg, longValue, floatValue, doubleValue), passes opcodes to execute one at a time,
 * and reads flag, objectResult, longResult and floatResult. The constructor arguments start in the
 * register slots, and many opcodes move values between those registers and the stack top. Reading
 * results in bulk needs opcode 3 first, because it sets the read cursor that opcodes 4, 8, 37 and
 * 140 then advance.
 */
package io.weldaria.softpos.library;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} manipulates typed
 * operand stacks. Slots 14 to 18 of the object stack (and 16, 17 of the int stack)
 * serve as registers.
 */
public class activity {
/**
 * Slots 0 to 13 form the operand area: a 15th push lands in slot 14 and overwrites a register, and
 * a 20th push throws ArrayIndexOutOfBoundsException.
 */
private final int []m_intStack = new int[19];
private final long []m_longStack = new long[19];
private final float []m_floatStack = new float[19];
private final double []m_doubleStack = new double[19];
private final Object []m_objectStack = new Object[19];
/**
 * Shared top index for all five arrays: the next push lands at this slot whatever its type. Pops
 * lower it without clearing int, long, float or double slots.
 */
private int m_iTos0;
/**
 * Read cursor set by opcode 3 and advanced by opcodes 4, 8, 37 and 140. It starts at -1, so any of
 * those reads throws ArrayIndexOutOfBoundsException until opcode 3 runs.
 */
private int m_readIndex;

/**
 * Inputs the caller writes before running an opcode: intArg is pushed by opcode 12 and is also the
 * pop count for opcode 3, while longValue, doubleValue and floatValue are pushed by 5, 63 and 70.
 */
public int intArg;
public long longValue;
public float floatValue;
public double doubleValue;

/**
 * Pushed by opcode 1, and the only stack entry left after opcode 34.
 */
public Object input;
/**
 * Outputs left for the caller: flag comes from 8, 24, 29, 31, 107 and 113, longResult from 37,
 * floatResult from 140, and objectResult from 4 and 25.
 */
public int flag;
public long longResult;
public double spareDouble;
public float floatResult;
public Object objectResult;

/**
 * Starts with an empty operand stack and the argument in object register 14, which opcodes 16, 50,
 * 88, 92 and 145 push.
 */
public activity(Object local0) {
this.m_objectStack[14] = local0;
this.m_iTos0 = 0;
this.m_readIndex = -1;
}

/**
 * Fills object registers 14, 15 and 16 in argument order; opcodes 35, 51 and 114 push register 16.
 */
public activity(Object local0, Object local1, Object local2) {
this.m_objectStack[14] = local0;
this.m_objectStack[15] = local1;
this.m_objectStack[16] = local2;
this.m_iTos0 = 0;
this.m_readIndex = -1;
}

/**
 * Register 16 stays null here until an opcode such as 78 stores into it.
 */
public activity(Object local0, Object local1) {
this.m_objectStack[14] = local0;
this.m_objectStack[15] = local1;
this.m_iTos0 = 0;
this.m_readIndex = -1;
}

/** Runs one opcode; returns 0 if it was handled, otherwise the opcode itself. */
public int execute(int opcode) {
// Stays 0 in every listed case and is changed only by the default branch, so opcode 0 also returns
// 0.
int retVal = 0;
switch (opcode) {
case 1: {
this.m_objectStack[this.m_iTos0++] = this.input;
break;
}
case 2: {
this.m_objectStack[this.m_iTos0++] = this.m_objectStack[15];
break;
}
case 3: {
// Pops intArg slots at once and points the cursor at the lowest popped slot, so results come out
// oldest first. With the top at 5 and intArg 2, the top becomes 3 and reads go from slot 3 to slot
// 4.
this.m_readIndex = this.m_iTos0 -= this.intArg;
break;
}
case 4: {
this.objectResult = this.m_objectStack[this.m_readIndex];
// Nulls the slot after reading so the popped reference isn't held, then moves the cursor up.
this.m_objectStack[this.m_readIndex++] = null;
break;
}
case 5: {
this.m_longStack[this.m_iTos0++] = this.longValue;
break;
}
case 6: {
this.m_intStack[this.m_iTos0++] = 21;
break;
}
case 7: {
// Pushes long 0 and compares the long beneath it with it, leaving -1, 0 or 1 in the int slot the
// tested value held. A longValue of -5 pushed by opcode 5 becomes -1.
this.m_longStack[this.m_iTos0] = 0;
++this.m_iTos0;
long left = this.m_longStack[this.m_iTos0 - 2];
long right = this.m_longStack[this.m_iTos0 - 1];
this.m_intStack[this.m_iTos0 - 2] = left < right ? -1 : left == right ? 0 : 1;
--this.m_iTos0;
break;
}
case 8: {
this.flag = this.m_intStack[this.m_readIndex];
++this.m_readIndex;
break;
}
case 9: {
// The result stays in the lower slot; int overflow wraps silently.
this.m_intStack[this.m_iTos0 - 2] -= this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
break;
}
case 10: {
this.m_intStack[this.m_iTos0++] = 18089;
break;
}
case 11: {
this.m_intStack[this.m_iTos0++] = 0;
break;
}
case 12: {
this.m_intStack[this.m_iTos0++] = this.intArg;
break;
}
case 13: {
this.m_objectStack[this.m_iTos0++] = null;
// Pushes three entries of different types in one step: null, register 15 and int 4.
this.m_objectStack[this.m_iTos0++] = this.m_objectStack[15];
this.m_intStack[this.m_iTos0++] = 4;
break;
}
case 14: {
this.m_objectStack[this.m_iTos0++] = null;
break;
}
case 15: {
// Pops the top object into register 15 and nulls the vacated slot.
Object value = this.m_objectStack[--this.m_iTos0];
this.m_objectStack[this.m_iTos0] = null;
this.m_objectStack[15] = value;
break;
}
case 16: {
this.m_objectStack[this.m_iTos0++] = this.m_objectStack[14];
break;
}
case 17: {
this.m_intStack[this.m_iTos0++] = 2;
break;
}
case 18: {
// Takes the remainder of the top int by 2, then pops the result's slot and nulls its object entry,
// so the remainder is dropped and the stack ends one lower. Java's % keeps the dividend's sign, so
// -7 gives -1.
this.m_intStack[this.m_iTos0] = 2;
++this.m_iTos0;
this.m_intStack[this.m_iTos0 - 2] %= this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
this.m_objectStack[--this.m_iTos0] = null;
break;
}
case 19: {
break;
}
case 20: {
this.m_intStack[this.m_iTos0++] = 83;
break;
}
case 21: {
this.m_intStack[this.m_iTos0 - 2] += this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
break;
}
case 22: {
// Duplicates the top int, then pushes 128 and replaces the copy with its remainder, keeping the
// original beneath: 300 becomes 300, 44.
this.m_intStack[this.m_iTos0] = this.m_intStack[this.m_iTos0 - 1];
++this.m_iTos0;
this.m_intStack[this.m_iTos0++] = 128;
this.m_intStack[this.m_iTos0 - 2] %= this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
break;
}
case 23: {
this.m_intStack[this.m_iTos0 - 2] %= this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
break;
}
case 24: {
--this.m_iTos0;
// Sets flag to 1 when the popped int is non-zero; opcode 29 is the inverse.
this.flag = this.m_intStack[this.m_iTos0] == 0 ? 0 : 1;
break;
}
case 25: {
// Copies the top object into objectResult and nulls that slot without moving the top index, so the
// slot still counts as occupied.
this.objectResult = this.m_objectStack[this.m_iTos0 - 1];
this.m_objectStack[this.m_iTos0 - 1] = null;
break;
}
case 26: {
--this.m_iTos0;
this.m_objectStack[this.m_iTos0] = null;
break;
}
case 27: {
this.m_intStack[this.m_iTos0++] = 19;
break;
}
case 28: {
// Duplicates the top int and pushes 128 with no operation after it: 300 gives 300, 300, 128.
this.m_intStack[this.m_iTos0] = this.m_intStack[this.m_iTos0 - 1];
++this.m_iTos0;
this.m_intStack[this.m_iTos0++] = 128;
break;
}
case 29: {
--this.m_iTos0;
this.flag = this.m_intStack[this.m_iTos0] != 0 ? 0 : 1;
break;
}
case 30: {
this.m_intStack[this.m_iTos0] = 2;
++this.m_iTos0;
this.m_intStack[this.m_iTos0 - 2] %= this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
break;
}
case 31: {
// Pops the int as it is, so flag can be any int, unlike opcodes 24 and 29, which give only 0 or 1.
this.flag = this.m_intStack[--this.m_iTos0];
break;
}
case 32: {
this.m_intStack[this.m_iTos0++] = 72;
break;
}
case 33: {
this.m_intStack[this.m_iTos0++] = 84;
break;
}
case 34: {
// Nulls every object slot from the top down to 0 so discarded references aren't kept, then
// restarts the stack with input as its only entry. Registers are untouched as long as the top was
// at or below 14.
for (int slot = this.m_iTos0 - 1; slot >= 0; --slot) {
this.m_objectStack[slot] = null;
} 
this.m_iTos0 = 1;
this.m_objectStack[0] = this.input;
break;
}
case 35: {
this.m_objectStack[this.m_iTos0++] = this.m_objectStack[16];
break;
}
case 36: {
this.m_intStack[this.m_iTos0++] = 23;
// The long 0 goes into the slot above the int, so the two values sit in different arrays at
// consecutive indices.
this.m_longStack[this.m_iTos0++] = 0;
break;
}
case 37: {
this.longResult = this.m_longStack[this.m_readIndex];
++this.m_readIndex;
break;
}
case 38: {
this.m_intStack[this.m_iTos0++] = 21;
this.m_intStack[this.m_iTos0++] = 0;
break;
}
case 39: {
this.m_intStack[this.m_iTos0++] = 20;
break;
}
case 40: {
this.m_intStack[this.m_iTos0] = 6;
++this.m_iTos0;
// Arithmetic shift keeps the sign: 1000 gives 15 and -1000 gives -16.
this.m_intStack[this.m_iTos0 - 2] >>= this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
break;
}
case 41: {
this.m_intStack[this.m_iTos0++] = 41;
break;
}
case 42: {
// Copies the top reference into register 17 while leaving it on the stack, then pushes int 0 in
// the freed slot above it.
this.m_objectStack[this.m_iTos0] = this.m_objectStack[this.m_iTos0 - 1];
++this.m_iTos0;
Object value = this.m_objectStack[--this.m_iTos0];
this.m_objectStack[this.m_iTos0] = null;
this.m_objectStack[17] = value;
this.m_intStack[this.m_iTos0++] = 0;
break;
}
case 43: {
// Expects an Object[] at base, an int index at base+1 and a value at base+2. A non-Object[] throws
// ClassCastException, a bad index ArrayIndexOutOfBoundsException, and a value of the wrong element
// type ArrayStoreException.
int base = this.m_iTos0 - 3;
this.m_iTos0 = base;
Object target = this.m_objectStack[base];
this.m_objectStack[base] = null;
Object[] array = (Object[])target;
int index = this.m_intStack[base + 1];
Object value = this.m_objectStack[base + 2];
this.m_objectStack[base + 2] = null;
array[index] = value;
// After the store, register 17 and int 1 take the places of the array and the index, and the stack
// ends two above base.
this.m_objectStack[base] = this.m_objectStack[17];
this.m_iTos0 = base + 2;
this.m_intStack[base + 1] = 1;
break;
}
case 44: {
this.m_intStack[this.m_iTos0++] = 9;
break;
}
case 45: {
this.m_intStack[this.m_iTos0++] = 16;
break;
}
case 46: {
// Java masks the shift count to its low five bits, so a count of 33 shifts by 1.
this.m_intStack[this.m_iTos0 - 2] >>= this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
break;
}
case 47: {
this.m_objectStack[this.m_iTos0++] = this.m_objectStack[15];
this.m_intStack[this.m_iTos0++] = 0;
// Pushes register 15 followed by two int zeros.
this.m_intStack[this.m_iTos0++] = 0;
break;
}
case 48: {
this.m_objectStack[this.m_iTos0++] = null;
this.m_objectStack[this.m_iTos0++] = null;
this.m_intStack[this.m_iTos0++] = 31;
break;
}
case 49: {
int base = this.m_iTos0 - 3;
this.m_iTos0 = base;
Object target = this.m_objectStack[base];
this.m_objectStack[base] = null;
Object[] array = (Object[])target;
int index = this.m_intStack[base + 1];
Object value = this.m_objectStack[base + 2];
this.m_objectStack[base + 2] = null;
array[index] = value;
// Leaves only register 17 in the array's slot; unlike opcode 43, no int follows.
this.m_iTos0 = base + 1;
this.m_objectStack[base] = this.m_objectStack[17];
break;
}
case 50: {
Object value = this.m_objectStack[--this.m_iTos0];
this.m_objectStack[this.m_iTos0] = null;
this.m_objectStack[16] = value;
// After the store into register 16, register 14 is pushed into the freed slot, so the depth is
// unchanged.
this.m_objectStack[this.m_iTos0++] = this.m_objectStack[14];
break;
}
case 51: {
this.m_objectStack[this.m_iTos0++] = this.m_objectStack[15];
this.m_objectStack[this.m_iTos0++] = this.m_objectStack[16];
break;
}
case 52: {
// 2 % 2 is 0, so the net effect is a single int 0 pushed.
this.m_intStack[this.m_iTos0] = 2;
++this.m_iTos0;
this.m_intStack[this.m_iTos0] = 2;
++this.m_iTos0;
this.m_intStack[this.m_iTos0 - 2] %= this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
break;
}
case 53: {
this.m_intStack[this.m_iTos0++] = 41;
// Adds 41 to the top int in place.
this.m_intStack[this.m_iTos0 - 2] += this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
break;
}
case 54: {
this.m_intStack[this.m_iTos0] = this.m_intStack[this.m_iTos0 - 1];
++this.m_iTos0;
break;
}
case 55: {
this.m_intStack[this.m_iTos0++] = 128;
break;
}
case 56: {
this.m_longStack[this.m_iTos0++] = 0;
break;
}
case 57: {
// Compares two longs already on the stack, unlike opcode 7, and replaces both with the -1, 0 or 1
// result.
long left = this.m_longStack[this.m_iTos0 - 2];
long right = this.m_longStack[this.m_iTos0 - 1];
this.m_intStack[this.m_iTos0 - 2] = left < right ? -1 : left == right ? 0 : 1;
--this.m_iTos0;
break;
}
case 58: {
this.m_intStack[this.m_iTos0++] = 28;
break;
}
case 59: {
this.m_intStack[this.m_iTos0++] = 0;
this.m_intStack[this.m_iTos0++] = 0;
break;
}
case 60: {
this.m_objectStack[this.m_iTos0++] = this.m_objectStack[15];
this.m_intStack[this.m_iTos0++] = 0;
break;
}
case 61: {
this.m_objectStack[this.m_iTos0++] = null;
this.m_intStack[this.m_iTos0++] = 31;
this.m_objectStack[this.m_iTos0++] = null;
break;
}
case 62: {
this.m_intStack[this.m_iTos0++] = 18217;
break;
}
case 63: {
this.m_doubleStack[this.m_iTos0++] = this.doubleValue;
break;
}
case 64: {
this.m_doubleStack[this.m_iTos0++] = 0;
break;
}
case 65: {
// Expects an int below two doubles. Compares the doubles, with NaN on either side giving -1, then
// subtracts that result from the int: 5 with 1.0 and 2.0 gives 5 - (-1) = 6.
double left = this.m_doubleStack[this.m_iTos0 - 2];
double right = this.m_doubleStack[this.m_iTos0 - 1];
this.m_intStack[this.m_iTos0 - 2] = left > right ? 1 : left == right ? 0 : -1;
--this.m_iTos0;
this.m_intStack[this.m_iTos0 - 2] -= this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
break;
}
case 66: {
this.m_intStack[this.m_iTos0++] = 103;
break;
}
case 67: {
// Needs an int[] on top, otherwise ClassCastException, or NullPointerException when it is null.
// The length is written to that entry's int slot, which is then popped, so the stack ends one
// lower.
Object array = this.m_objectStack[this.m_iTos0 - 1];
this.m_objectStack[this.m_iTos0 - 1] = null;
this.m_intStack[this.m_iTos0 - 1] = ((int[])array).length;
this.m_objectStack[--this.m_iTos0] = null;
break;
}
case 68: {
this.m_intStack[this.m_iTos0++] = 98;
break;
}
case 69: {
this.m_intStack[this.m_iTos0++] = 40;
break;
}
case 70: {
this.m_floatStack[this.m_iTos0++] = this.floatValue;
break;
}
case 71: {
this.m_intStack[this.m_iTos0++] = 26;
this.m_intStack[this.m_iTos0++] = 0;
break;
}
case 72: {
// Pushes float 0 and compares the float below with it; NaN falls through to -1 because both > and
// == are false.
this.m_floatStack[this.m_iTos0++] = 0;
float left = this.m_floatStack[this.m_iTos0 - 2];
float right = this.m_floatStack[this.m_iTos0 - 1];
this.m_intStack[this.m_iTos0 - 2] = left > right ? 1 : left == right ? 0 : -1;
--this.m_iTos0;
break;
}
case 73: {
this.m_floatStack[this.m_iTos0++] = 0;
break;
}
case 74: {
float left = this.m_floatStack[this.m_iTos0 - 2];
float right = this.m_floatStack[this.m_iTos0 - 1];
this.m_intStack[this.m_iTos0 - 2] = left > right ? 1 : left == right ? 0 : -1;
--this.m_iTos0;
break;
}
case 75: {
this.m_intStack[this.m_iTos0++] = 0;
this.m_objectStack[this.m_iTos0++] = null;
break;
}
case 76: {
this.m_intStack[this.m_iTos0++] = 18218;
break;
}
case 77: {
this.m_intStack[this.m_iTos0++] = 48;
break;
}
case 78: {
Object value = this.m_objectStack[--this.m_iTos0];
this.m_objectStack[this.m_iTos0] = null;
this.m_objectStack[16] = value;
break;
}
case 79: {
this.m_intStack[this.m_iTos0++] = 2;
this.m_intStack[this.m_iTos0++] = 2;
break;
}
case 80: {
// Remainder of the top two ints, then the result's slot is popped and its object entry nulled, as
// in opcode 18 but with the divisor already on the stack.
this.m_intStack[this.m_iTos0 - 2] %= this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
this.m_objectStack[--this.m_iTos0] = null;
break;
}
case 81: {
this.m_intStack[this.m_iTos0++] = 93;
break;
}
case 82: {
this.m_intStack[this.m_iTos0++] = 128;
this.m_intStack[this.m_iTos0 - 2] %= this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
break;
}
case 83: {
this.m_intStack[this.m_iTos0++] = 58;
break;
}
case 84: {
this.m_intStack[this.m_iTos0++] = 13;
break;
}
case 85: {
this.m_intStack[this.m_iTos0++] = 13591;
break;
}
case 86: {
this.m_intStack[this.m_iTos0++] = 16;
// Keeps the signed high half of the top int: 65536 gives 1, and -1 stays -1.
this.m_intStack[this.m_iTos0 - 2] >>= this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
break;
}
case 87: {
this.m_intStack[this.m_iTos0++] = 4;
this.m_objectStack[this.m_iTos0++] = null;
break;
}
case 88: {
Object value = this.m_objectStack[--this.m_iTos0];
this.m_objectStack[this.m_iTos0] = null;
this.m_objectStack[15] = value;
// Register 14 is pushed back after the pop into register 15, so the depth is unchanged.
this.m_objectStack[this.m_iTos0++] = this.m_objectStack[14];
break;
}
case 89: {
this.m_intStack[this.m_iTos0++] = 57;
break;
}
case 90: {
this.m_intStack[this.m_iTos0++] = 180;
break;
}
case 91: {
// The float form of opcode 65: the -1, 0 or 1 comparison result is subtracted from the int beneath
// the two floats.
float left = this.m_floatStack[this.m_iTos0 - 2];
float right = this.m_floatStack[this.m_iTos0 - 1];
this.m_intStack[this.m_iTos0 - 2] = left > right ? 1 : left == right ? 0 : -1;
--this.m_iTos0;
this.m_intStack[this.m_iTos0 - 2] -= this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
break;
}
case 92: {
// Stores the popped value in register 16, then pushes registers 14 and 15, so the stack grows by
// one.
Object value = this.m_objectStack[--this.m_iTos0];
this.m_objectStack[this.m_iTos0] = null;
this.m_objectStack[16] = value;
this.m_objectStack[this.m_iTos0++] = this.m_objectStack[14];
this.m_objectStack[this.m_iTos0++] = this.m_objectStack[15];
break;
}
case 93: {
// Moves the top object into register 17 and pushes int 6 at the same slot index.
Object value = this.m_objectStack[--this.m_iTos0];
this.m_objectStack[this.m_iTos0] = null;
this.m_objectStack[17] = value;
this.m_intStack[this.m_iTos0++] = 6;
break;
}
case 94: {
// Same as opcode 42 but targets register 18.
this.m_objectStack[this.m_iTos0] = this.m_objectStack[this.m_iTos0 - 1];
++this.m_iTos0;
Object value = this.m_objectStack[--this.m_iTos0];
this.m_objectStack[this.m_iTos0] = null;
this.m_objectStack[18] = value;
this.m_intStack[this.m_iTos0++] = 0;
break;
}
case 95: {
this.m_objectStack[this.m_iTos0++] = null;
this.m_objectStack[this.m_iTos0++] = null;
break;
}
case 96: {
this.m_intStack[this.m_iTos0++] = 31;
break;
}
case 97: {
// A plain array store that uses up all three operands and leaves the top at base.
int base = this.m_iTos0 - 3;
this.m_iTos0 = base;
Object target = this.m_objectStack[base];
this.m_objectStack[base] = null;
Object[] array = (Object[])target;
int index = this.m_intStack[base + 1];
Object value = this.m_objectStack[base + 2];
this.m_objectStack[base + 2] = null;
array[index] = value;
break;
}
case 98: {
this.m_objectStack[this.m_iTos0++] = this.m_objectStack[18];
this.m_intStack[this.m_iTos0++] = 1;
break;
}
case 99: {
this.m_intStack[this.m_iTos0++] = 27982;
break;
}
case 100: {
long left = this.m_longStack[this.m_iTos0 - 2];
long right = this.m_longStack[this.m_iTos0 - 1];
this.m_intStack[this.m_iTos0 - 2] = left < right ? -1 : left == right ? 0 : 1;
--this.m_iTos0;
// Adds the long comparison result to the int below the two longs; opcode 104 subtracts it instead.
this.m_intStack[this.m_iTos0 - 2] += this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
break;
}
case 101: {
int base = this.m_iTos0 - 3;
this.m_iTos0 = base;
Object target = this.m_objectStack[base];
this.m_objectStack[base] = null;
Object[] array = (Object[])target;
int index = this.m_intStack[base + 1];
Object value = this.m_objectStack[base + 2];
this.m_objectStack[base + 2] = null;
array[index] = value;
this.m_iTos0 = base + 1;
// Register 18 takes the array's place and the index slot is dropped.
this.m_objectStack[base] = this.m_objectStack[18];
break;
}
case 102: {
this.m_intStack[this.m_iTos0++] = 3;
break;
}
case 103: {
this.m_intStack[this.m_iTos0++] = 18960;
break;
}
case 104: {
long left = this.m_longStack[this.m_iTos0 - 2];
long right = this.m_longStack[this.m_iTos0 - 1];
this.m_intStack[this.m_iTos0 - 2] = left < right ? -1 : left == right ? 0 : 1;
--this.m_iTos0;
this.m_intStack[this.m_iTos0 - 2] -= this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
break;
}
case 105: {
this.m_intStack[this.m_iTos0++] = 4;
break;
}
case 106: {
// Duplicates the top reference.
this.m_objectStack[this.m_iTos0] = this.m_objectStack[this.m_iTos0 - 1];
++this.m_iTos0;
break;
}
case 107: {
// flag is 1 only for null, and opcode 113 reports the opposite; both pop and clear the slot.
this.flag = this.m_objectStack[--this.m_iTos0] != null ? 0 : 1;
this.m_objectStack[this.m_iTos0] = null;
break;
}
case 108: {
this.m_objectStack[this.m_iTos0++] = this.m_objectStack[18];
this.m_intStack[this.m_iTos0++] = 5;
break;
}
case 109: {
this.m_intStack[this.m_iTos0++] = 24018;
break;
}
case 110: {
Object value = this.m_objectStack[--this.m_iTos0];
this.m_objectStack[this.m_iTos0] = null;
this.m_objectStack[18] = value;
break;
}
case 111: {
this.m_objectStack[this.m_iTos0++] = this.m_objectStack[17];
this.m_objectStack[this.m_iTos0++] = this.m_objectStack[18];
this.m_objectStack[this.m_iTos0++] = this.m_objectStack[15];
break;
}
case 112: {
this.m_objectStack[this.m_iTos0++] = this.m_objectStack[18];
break;
}
case 113: {
this.flag = this.m_objectStack[--this.m_iTos0] == null ? 0 : 1;
this.m_objectStack[this.m_iTos0] = null;
break;
}
case 114: {
// Pops an int into int register 17 and pushes object register 16 in its place; opcode 115 pushes
// the saved int back.
this.m_intStack[17] = this.m_intStack[--this.m_iTos0];
this.m_objectStack[this.m_iTos0++] = this.m_objectStack[16];
break;
}
case 115: {
this.m_intStack[this.m_iTos0++] = this.m_intStack[17];
break;
}
case 116: {
Object value = this.m_objectStack[--this.m_iTos0];
this.m_objectStack[this.m_iTos0] = null;
this.m_objectStack[17] = value;
break;
}
case 117: {
this.m_objectStack[this.m_iTos0++] = this.m_objectStack[17];
break;
}
case 118: {
this.m_intStack[this.m_iTos0++] = 69;
break;
}
case 119: {
this.m_intStack[this.m_iTos0++] = 53;
break;
}
case 120: {
this.m_intStack[this.m_iTos0 - 2] += this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
// The left index is evaluated first, so m_iTos0++ yields the old top t and the right side then
// reads t-1, which holds the sum. This duplicates the sum before 128 is pushed: 3 and 4 give 7, 7,
// 128.
this.m_intStack[this.m_iTos0++] = this.m_intStack[this.m_iTos0 - 2];
this.m_intStack[this.m_iTos0++] = 128;
break;
}
case 121: {
// Pushes 3 and 4 and adds them, so the net effect is a single int 7.
this.m_intStack[this.m_iTos0++] = 3;
this.m_intStack[this.m_iTos0++] = 4;
this.m_intStack[this.m_iTos0 - 2] += this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
break;
}
case 122: {
// Adds 63 to the top int and duplicates the sum; opcodes 143, 171 and 172 do the same
// add-then-duplicate with other addends.
this.m_intStack[this.m_iTos0++] = 63;
this.m_intStack[this.m_iTos0 - 2] += this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
this.m_intStack[this.m_iTos0] = this.m_intStack[this.m_iTos0 - 1];
++this.m_iTos0;
break;
}
case 123: {
this.m_intStack[this.m_iTos0++] = 7;
break;
}
case 124: {
this.m_intStack[this.m_iTos0++] = 75;
break;
}
case 125: {
this.m_intStack[this.m_iTos0++] = 87;
break;
}
case 126: {
this.m_intStack[this.m_iTos0++] = 1;
break;
}
case 127: {
this.m_intStack[this.m_iTos0++] = 0;
this.m_intStack[this.m_iTos0++] = 0;
this.m_intStack[this.m_iTos0++] = 0;
break;
}
case 128: {
this.m_intStack[this.m_iTos0++] = 23;
break;
}
case 129: {
this.m_intStack[this.m_iTos0++] = 0;
this.m_intStack[this.m_iTos0++] = 0;
this.m_objectStack[this.m_iTos0++] = null;
break;
}
case 130: {
this.m_intStack[this.m_iTos0++] = 31;
this.m_objectStack[this.m_iTos0++] = null;
break;
}
case 131: {
this.m_objectStack[this.m_iTos0++] = this.m_objectStack[15];
this.m_objectStack[this.m_iTos0++] = null;
this.m_intStack[this.m_iTos0++] = 2;
break;
}
case 132: {
this.m_intStack[this.m_iTos0++] = 3;
this.m_intStack[this.m_iTos0 - 2] += this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
break;
}
case 133: {
this.m_intStack[this.m_iTos0++] = 15;
break;
}
case 134: {
this.m_intStack[this.m_iTos0++] = 34;
break;
}
case 135: {
this.m_intStack[this.m_iTos0++] = 8;
// Computes a - (b >> 8) from [a, b]: 1000 and 4096 give 1000 - 16 = 984.
this.m_intStack[this.m_iTos0 - 2] >>= this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
this.m_intStack[this.m_iTos0 - 2] -= this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
break;
}
case 136: {
int base = this.m_iTos0 - 3;
this.m_iTos0 = base;
Object target = this.m_objectStack[base];
this.m_objectStack[base] = null;
Object[] array = (Object[])target;
int index = this.m_intStack[base + 1];
Object value = this.m_objectStack[base + 2];
this.m_objectStack[base + 2] = null;
array[index] = value;
// The same store as opcode 43, but register 18 and int 1 are pushed afterwards.
this.m_objectStack[base] = this.m_objectStack[18];
this.m_iTos0 = base + 2;
this.m_intStack[base + 1] = 1;
break;
}
case 137: {
this.m_intStack[this.m_iTos0++] = 17;
break;
}
case 138: {
this.m_intStack[this.m_iTos0++] = 71;
break;
}
case 139: {
this.m_intStack[this.m_iTos0++] = 4;
this.m_intStack[this.m_iTos0++] = 0;
// Pushes int 4, int 0 and float 0 at three consecutive slot indices.
this.m_floatStack[this.m_iTos0++] = 0;
break;
}
case 140: {
this.floatResult = this.m_floatStack[this.m_readIndex];
++this.m_readIndex;
break;
}
case 141: {
this.m_objectStack[this.m_iTos0++] = null;
this.m_intStack[this.m_iTos0++] = 31;
break;
}
case 142: {
this.m_objectStack[this.m_iTos0++] = this.m_objectStack[17];
this.m_objectStack[this.m_iTos0++] = this.m_objectStack[18];
break;
}
case 143: {
this.m_intStack[this.m_iTos0++] = 15;
this.m_intStack[this.m_iTos0 - 2] += this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
this.m_intStack[this.m_iTos0] = this.m_intStack[this.m_iTos0 - 1];
++this.m_iTos0;
break;
}
case 144: {
this.m_intStack[this.m_iTos0++] = 12097;
break;
}
case 145: {
this.m_objectStack[this.m_iTos0++] = this.m_objectStack[14];
this.m_objectStack[this.m_iTos0++] = this.m_objectStack[15];
break;
}
case 146: {
this.m_intStack[this.m_iTos0++] = 4337;
break;
}
case 147: {
// From [a, b, c] computes a - (b >> c): 100, 256 and 4 give 100 - 16 = 84.
this.m_intStack[this.m_iTos0 - 2] >>= this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
this.m_intStack[this.m_iTos0 - 2] -= this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
break;
}
case 148: {
this.m_intStack[this.m_iTos0++] = 11370;
break;
}
case 149: {
this.m_intStack[this.m_iTos0++] = 7866;
break;
}
case 150: {
this.m_intStack[this.m_iTos0++] = 24;
break;
}
case 151: {
// Pops the int into int register 16, then the object below it into object register 17; opcode 152
// pushes the saved int back.
this.m_intStack[16] = this.m_intStack[--this.m_iTos0];
Object value = this.m_objectStack[--this.m_iTos0];
this.m_objectStack[this.m_iTos0] = null;
this.m_objectStack[17] = value;
break;
}
case 152: {
this.m_intStack[this.m_iTos0++] = this.m_intStack[16];
break;
}
case 153: {
int top = this.m_iTos0;
// Swaps the two top references, clearing both before writing them back, then duplicates the new
// top: [A, B] becomes [B, A, A].
Object upper = this.m_objectStack[top - 1];
this.m_objectStack[top - 1] = null;
Object lower = this.m_objectStack[top - 2];
this.m_objectStack[top - 2] = null;
this.m_objectStack[top - 1] = lower;
this.m_objectStack[top - 2] = upper;
this.m_objectStack[this.m_iTos0] = this.m_objectStack[this.m_iTos0 - 1];
++this.m_iTos0;
break;
}
case 154: {
// Pops two references: the top goes into register 16 and the one below into register 17.
Object value = this.m_objectStack[--this.m_iTos0];
this.m_objectStack[this.m_iTos0] = null;
this.m_objectStack[16] = value;
Object next = this.m_objectStack[--this.m_iTos0];
this.m_objectStack[this.m_iTos0] = null;
this.m_objectStack[17] = next;
break;
}
case 155: {
this.m_intStack[this.m_iTos0++] = 22271;
this.m_intStack[this.m_iTos0++] = 0;
break;
}
case 156: {
// Pushes register 17's value and then swaps, so that value ends up beneath the previous top.
this.m_objectStack[this.m_iTos0++] = this.m_objectStack[17];
int top = this.m_iTos0;
Object upper = this.m_objectStack[top - 1];
this.m_objectStack[top - 1] = null;
Object lower = this.m_objectStack[top - 2];
this.m_objectStack[top - 2] = null;
this.m_objectStack[top - 1] = lower;
this.m_objectStack[top - 2] = upper;
break;
}
case 157: {
this.m_intStack[this.m_iTos0++] = 5;
break;
}
case 158: {
this.m_intStack[this.m_iTos0++] = 22;
break;
}
case 159: {
this.m_intStack[this.m_iTos0++] = 56;
break;
}
case 160: {
this.m_intStack[this.m_iTos0++] = 66;
break;
}
case 161: {
this.m_intStack[this.m_iTos0++] = 9;
this.m_intStack[this.m_iTos0++] = 0;
break;
}
case 162: {
// Adds the top two ints, then pushes 6 above the sum.
this.m_intStack[this.m_iTos0 - 2] += this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
this.m_intStack[this.m_iTos0++] = 6;
break;
}
case 163: {
// Replaces both doubles with -1, 0 or 1; NaN gives -1.
double left = this.m_doubleStack[this.m_iTos0 - 2];
double right = this.m_doubleStack[this.m_iTos0 - 1];
this.m_intStack[this.m_iTos0 - 2] = left > right ? 1 : left == right ? 0 : -1;
--this.m_iTos0;
break;
}
case 164: {
this.m_intStack[this.m_iTos0++] = 37;
this.m_intStack[this.m_iTos0 - 2] += this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
break;
}
case 165: {
this.m_intStack[this.m_iTos0++] = 42;
break;
}
case 166: {
this.m_intStack[this.m_iTos0++] = 0;
this.m_intStack[this.m_iTos0 - 2] /= this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
break;
}
case 167: {
this.m_intStack[this.m_iTos0++] = 8318;
break;
}
case 168: {
this.m_intStack[this.m_iTos0++] = 6036;
break;
}
case 169: {
this.m_intStack[this.m_iTos0++] = 71;
this.m_intStack[this.m_iTos0 - 2] += this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
break;
}
case 170: {
this.m_intStack[this.m_iTos0++] = 13;
this.m_intStack[this.m_iTos0 - 2] += this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
break;
}
case 171: {
this.m_intStack[this.m_iTos0++] = 29;
this.m_intStack[this.m_iTos0 - 2] += this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
this.m_intStack[this.m_iTos0] = this.m_intStack[this.m_iTos0 - 1];
++this.m_iTos0;
break;
}
case 172: {
this.m_intStack[this.m_iTos0 - 2] += this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
this.m_intStack[this.m_iTos0] = this.m_intStack[this.m_iTos0 - 1];
++this.m_iTos0;
break;
}
case 173: {
this.m_intStack[this.m_iTos0++] = 69;
this.m_intStack[this.m_iTos0 - 2] += this.m_intStack[this.m_iTos0 - 1];
--this.m_iTos0;
break;
}
case 174: {
this.m_intStack[this.m_iTos0++] = 43;
break;
}
default: {
// Unknown opcodes change no state and are returned as they are; for example, 175 returns 175.
retVal = opcode;
break;
}
}
return retVal;
}
}
