/*
 * Runs a small stack machine one opcode per call: callers set the operand fields, call execute,
 * then read result or objectResult. The five typed arrays share one stackPointer, so a push of any
 * type moves the pointer for all, and a value is read back only from the array it was written to.
 * Object slots 10 to 13 hold the constructor arguments and slot 14 is a scratch slot, so they stay
 * intact only while the stack depth stays under 10. Opcodes 4 and 13 read through frameIndex,
 * which only opcode 3 sets.
 */
package io.weldaria.softpos.trustsdk.runtime.vm;

/**
 * Stack-based interpreter: each call to {@link #execute(int)} runs one opcode
 * against typed operand stacks that share a single stack pointer.
 */
public class GetVpnOkInterpreter {

	/**
	 * Int output, written by opcodes 13, 41, 43, 54 and 59.
	 */
	public int result;
	public long longRegister;
	public double doubleRegister;
	/**
	 * Object output, written by opcodes 4 and 52.
	 */
	public Object objectResult;

	/**
	 * Input for opcode 7, which pushes it, and for opcode 3, which uses it as the number of
	 * entries to drop.
	 */
	public int intValue;
	public long longOperand;
	public float floatValue;
	public double doubleValue;
	public Object objectValue;
	public float floatOperand;

	/**
	 * Each array holds 15 entries, so index 14 is the highest usable slot.
	 */
	private final int[] intStack	 = new int[15];
	private final long[] longStack	 = new long[15];
	private final float[] floatStack = new float[15];
	private final double[] doubleStack = new double[15];
	private final Object[] objectStack = new Object[15];
	/**
	 * Index of the next free slot, so the top value sits at stackPointer - 1.
	 */
	private int stackPointer;
	/**
	 * Read cursor over entries dropped by opcode 3.
	 */
	private int frameIndex;

	/**
	 * The arguments sit in slots 10 to 13 from the start, where the push opcodes for slots 11, 12
	 * and 13 copy them from.
	 */
	public GetVpnOkInterpreter(Object x1, Object x2, Object x3, Object x4) {
		objectStack[10] = x1;
		objectStack[11] = x2;
		objectStack[12] = x3;
		objectStack[13] = x4;
		stackPointer = 0;
		// -1 marks that no frame has been set yet.
		frameIndex = -1;
	}


	/**
	 * Returns 0 when the opcode was handled and the opcode itself when it is unknown.
	 */
	public int execute(int opcode) {
		switch (opcode) {
		case 0x0001:
			// push object slot 11
			objectStack[stackPointer++] = objectStack[0xb];
			break;
		case 0x0002:
			// push object operand
			objectStack[stackPointer++] = objectValue;
			break;
		case 0x0003:
			// pop_frame
			stackPointer -= intValue;
			// Points frameIndex at the first dropped entry so later reads return them in push
			// order; with stackPointer 5 and intValue 2, the pointer becomes 3 and reads take
			// slots 3 and then 4.
			frameIndex = stackPointer;
			break;
		case 0x0004:
			// load_object
			objectResult = objectStack[frameIndex++];
			// Clears the slot just read so the array no longer holds that reference.
			objectStack[frameIndex - 1] = null;
			break;
		case 0x0005:
			// push object slot 12
			objectStack[stackPointer++] = objectStack[0xc];
			break;
		case 0x0006:
			// push object slot 13
			objectStack[stackPointer++] = objectStack[0xd];
			break;
		case 0x0007:
			// ipush_value
			intStack[stackPointer++] = intValue;
			break;
		case 0x0008:
			// lpush_value
			longStack[stackPointer++] = longOperand;
			break;
		case 0x0009:
			// lcmp against 0
			longStack[stackPointer++] = 0x0;
			--stackPointer;
			intStack[stackPointer - 1] = (longStack[stackPointer - 1] < longStack[stackPointer] ? -1
					: (longStack[stackPointer - 1] == longStack[stackPointer] ? 0
							: 1));
			break;
		case 0x000a:
			// iadd
			intStack[stackPointer - 2] = intStack[stackPointer - 2]
							+ intStack[--stackPointer];
			break;
		case 0x000b:
			// iconst_m1
			intStack[stackPointer++] = 0xffffffff;
			break;
		case 0x000c:
			// iconst_48
			intStack[stackPointer++] = 0x00000030;
			break;
		case 0x000d:
			// read int from frame
			result = intStack[frameIndex++];
			break;
		case 0x000e:
			// push 0, push 0
			intStack[stackPointer++] = 0x00000000;
			intStack[stackPointer++] = 0x00000000;
			break;
		case 0x000f:
			// isub
			intStack[stackPointer - 2] = intStack[stackPointer - 2]
							- intStack[--stackPointer];
			break;
		case 0x0010:
			// i2s
			intStack[stackPointer - 1] = (short) intStack[stackPointer - 1];
			break;
		case 0x0011:
			// push -121
			intStack[stackPointer++] = 0xffffff87;
			break;
		case 0x0012:
			// push 0
			intStack[stackPointer++] = 0x00000000;
			break;
		case 0x0013:
			// ishr 8
			intStack[stackPointer++] = 0x00000008;
			--stackPointer;
			// Arithmetic shift keeps the sign, so -256 becomes -1.
			intStack[stackPointer - 1] = intStack[stackPointer - 1]
							>> intStack[stackPointer];
			break;
		case 0x0014:
			// i2b
			intStack[stackPointer - 1] = (byte) intStack[stackPointer - 1];
			break;
		case 0x0015:
			// move top object to slot 14, replace it with slot 11
			objectStack[0xe] = objectStack[--stackPointer];
			objectStack[stackPointer] = null;
			objectStack[stackPointer++] = objectStack[0xb];
			break;
		case 0x0016:
			// ishr 16, iadd
			intStack[stackPointer++] = 0x00000010;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1]
							>> intStack[stackPointer];
			intStack[stackPointer - 2] = intStack[stackPointer - 2]
							+ intStack[--stackPointer];
			break;
		case 0x0017:
			// push 16
			intStack[stackPointer++] = 0x00000010;
			break;
		case 0x0018:
			// ishr, i2s, push -119
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1]
							>> intStack[stackPointer];
			intStack[stackPointer - 1] = (short) intStack[stackPointer - 1];
			intStack[stackPointer++] = 0xffffff89;
			break;
		case 0x0019:
			// push 24
			intStack[stackPointer++] = 0x00000018;
			break;
		case 0x001a:
			// ishr, iadd, push 0
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1]
							>> intStack[stackPointer];
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1]
							+ intStack[stackPointer];
			intStack[stackPointer++] = 0x00000000;
			break;
		case 0x001b:
			// fpush_value
			floatStack[stackPointer++] = floatOperand;
			break;
		case 0x001c:
			// fconst_0
			floatStack[stackPointer++] = 0.0F;
			break;
		case 0x001d:
			// fcmpl
			--stackPointer;
			// A NaN operand fails both tests and gives -1; the byte cast leaves -1, 0 and 1
			// unchanged.
			intStack[stackPointer - 1] = (floatStack[stackPointer - 1] > floatStack[stackPointer] ? 1
					: (floatStack[stackPointer - 1] == floatStack[stackPointer] ? 0
							: -1));
			intStack[stackPointer - 1] = (byte) intStack[stackPointer - 1];
			break;
		case 0x001e:
			// push object slot 14
			objectStack[stackPointer++] = objectStack[0xe];
			break;
		case 0x001f:
			// replace top object with slot 11
			objectStack[--stackPointer] = null;
			objectStack[stackPointer++] = objectStack[0xb];
			break;
		case 0x0020:
			// push object slots 13 and 11
			objectStack[stackPointer++] = objectStack[0xd];
			objectStack[stackPointer++] = objectStack[0xb];
			break;
		case 0x0021:
			// pop object into slot 11
			objectStack[0xb] = objectStack[--stackPointer];
			objectStack[stackPointer] = null;
			break;
		case 0x0022:
			// irem 2
			intStack[stackPointer++] = 0x00000002;
			intStack[stackPointer++] = 0x00000002;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1]
							% intStack[stackPointer];
			break;
		case 0x0023:
			// pop
			objectStack[--stackPointer] = null;
			break;
		case 0x0024:
			// nop
			break;
		case 0x0025:
			// iadd 119
			intStack[stackPointer++] = 0x00000077;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1]
							+ intStack[stackPointer];
			break;
		case 0x0026:
			// idup
			intStack[stackPointer] = intStack[stackPointer - 1];
			stackPointer++;
			break;
		case 0x0027:
			// push 128
			intStack[stackPointer++] = 0x00000080;
			break;
		case 0x0028:
			// irem
			intStack[stackPointer - 2] = intStack[stackPointer - 2]
							% intStack[--stackPointer];
			break;
		case 0x0029:
			// ifeq returnLicence
			result = (intStack[--stackPointer] == 0) ? 0 : 1;
			break;
		case 0x002a:
			// irem 2
			intStack[stackPointer++] = 0x00000002;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1]
							% intStack[stackPointer];
			break;
		case 0x002b:
			// ifne returnLicence
			result = (intStack[--stackPointer] != 0) ? 0 : 1;
			break;
		case 0x002c:
			// ishr, iadd
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1]
							>> intStack[stackPointer];
			intStack[stackPointer - 2] = intStack[stackPointer - 2]
							+ intStack[--stackPointer];
			break;
		case 0x002d:
			// ishr 22, i2s
			intStack[stackPointer++] = 0x00000016;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1]
							>> intStack[stackPointer];
			intStack[stackPointer - 1] = (short) intStack[stackPointer - 1];
			break;
		case 0x002e:
			// push -120
			intStack[stackPointer++] = 0xffffff88;
			break;
		case 0x002f:
			// push 48, push 0
			intStack[stackPointer++] = 0x00000030;
			intStack[stackPointer++] = 0x00000000;
			break;
		case 0x0030:
			// iconst_1
			intStack[stackPointer++] = 0x00000001;
			break;
		case 0x0031:
			// lcmp
			--stackPointer;
			// Compares the two top longs and writes -1, 0 or 1 into the int array at the lower
			// slot.
			intStack[stackPointer - 1] = (longStack[stackPointer - 1] < longStack[stackPointer] ? -1
					: (longStack[stackPointer - 1] == longStack[stackPointer] ? 0
							: 1));
			break;
		case 0x0032:
			// isub, i2b
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1]
							- intStack[stackPointer];
			intStack[stackPointer - 1] = (byte) intStack[stackPointer - 1];
			break;
		case 0x0033:
			// push object slot 12, push null
			objectStack[stackPointer++] = objectStack[0xc];
			objectStack[stackPointer++] = null;
			break;
		case 0x0034:
			// take top object as result, leaving its slot empty
			objectResult = objectStack[stackPointer - 1];
			objectStack[stackPointer - 1] = null;
			break;
		case 0x0035:
			// adup
			objectStack[stackPointer] = objectStack[stackPointer - 1];
			stackPointer++;
			break;
		case 0x0036:
			// if_acmpeq returnLicence
			--stackPointer;
			result = (objectStack[stackPointer - 1] == objectStack[stackPointer] ? 1
					: 0);
			objectStack[stackPointer] = null;
			objectStack[--stackPointer] = null;
			break;
		case 0x0037:
			// iconst_2
			intStack[stackPointer++] = 0x00000002;
			break;
		case 0x0038:
			// iadd 51, idup
			intStack[stackPointer++] = 0x00000033;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1]
							+ intStack[stackPointer];
			intStack[stackPointer] = intStack[stackPointer - 1];
			stackPointer++;
			break;
		case 0x0039:
			// irem 128
			intStack[stackPointer++] = 0x00000080;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1]
							% intStack[stackPointer];
			break;
		case 0x003a:
			// iadd 67
			intStack[stackPointer++] = 0x00000043;
			--stackPointer;
			intStack[stackPointer - 1] = intStack[stackPointer - 1]
							+ intStack[stackPointer];
			break;
		case 0x003b:
			// pop int as result
			result = intStack[--stackPointer];
			break;
		case 0x003c:
			// push 59
			intStack[stackPointer++] = 0x0000003b;
			break;
		case 0x003d:
			// push 62
			intStack[stackPointer++] = 0x0000003e;
			break;
		default:
			// Nothing is changed for an unknown opcode; the caller sees it returned unchanged.
			return opcode;
		}
		return 0;
	}
}
