/*
 * Interprets one opcode per call to execute against five parallel operand arrays (int, long,
 * float, double and Object) that share a single stack pointer, so a slot index names the same
 * position whichever array an opcode touches there. Callers load inputs through the public
 * register fields, drive the machine by calling execute once per opcode in sequence, and read
 * values back through the result fields and flag, which branching opcodes set for the caller to
 * test. Object slots 12 to 19 and int slots 15 to 17 serve as local variables that survive
 * ordinary stack traffic while the stack stays below slot 12. Opcode 3 must run before the
 * frame-reading opcodes 4, 11, 23 and 106, because frameBase starts at -1. Each handled opcode
 * returns 0, and an unknown opcode is returned unchanged instead of throwing.
 */
package io.weldaria.terminalsdk.utils;

/**
 * Operand-stack interpreter: every opcode passed to {@link #execute(int)} performs one
 * small fixed step on the typed operand stacks.
 * <p/>
 */
public class StackMachine {

    //数据寄存器
    public int intValue; // 整型数据
    /**
     * Read only by opcode 10, which copies it into the long array at the current slot, so setting
     * it has no effect until that opcode runs.
     */
    public long longValue; // 长整型数据
    /**
     * Read only by opcode 38, which pushes it onto the float array at the current slot.
     */
    public float floatValue; // 单精度浮点型数据
    /**
     * Read by opcode 5, which pushes it, and by opcode 37, which makes it the sole entry of a
     * reset object stack.
     */
    public Object objectValue; // 对象类型数据
    /**
     * Opcodes 1, 7, 24, 239 and 250 write 0 or 1 here, while 23, 34 and 266 copy a raw int into
     * it, so callers must not assume it is boolean. It keeps its value until one of these opcodes
     * runs again.
     */
    public int flag; // 标志位
    /**
     * Pushed onto the double array by opcode 123; the comparisons in opcodes 125 and 182 then read
     * the double slots.
     */
    public double doubleOperand; // 双精度浮点型操作数
    public double doubleResult; // 双精度浮点型结果
    /**
     * Set by opcode 11 from the long slot at frameBase, which then advances to the next argument.
     */
    public long longResult; // 长整型结果
    /**
     * Set by opcode 106 from the float slot at frameBase, which then advances to the next
     * argument.
     */
    public float floatResult; // 单精度浮点型结果
    /**
     * Set by opcode 4 from a frame slot and by opcode 30 from the top of the object stack; both
     * null the slot they read, so the reference lives on only here.
     */
    public Object objectResult; // 对象类型结果


    // 操作数栈
    private final int[] ints = new int[20]; // 整型操作数栈
    /**
     * All five arrays are indexed by the same sp, so slot i exists once per type; an opcode
     * decides the type of a slot by which array it uses, and a value written to one array at slot
     * i is not visible in the others. The twenty slots per array bound stack depth and locals
     * together.
     */
    private final long[] longs = new long[20]; // 长整型操作数栈
    private final float[] floats = new float[20]; // 单精度浮点型操作数栈
    private final double[] doubles = new double[20]; // 双精度浮点型操作数栈
    /**
     * Opcodes that pop an object, such as 1, 12 and 41, null the slot they release so no stale
     * reference stays reachable from the array; the primitive arrays are left as they are.
     */
    private final Object[] objects = new Object[20]; // 对象类型操作数栈
    /**
     * Index of the next free slot, so the top is sp - 1. It is not range-checked: popping an empty
     * stack indexes -1, pushing past slot 19 throws ArrayIndexOutOfBoundsException, and pushing
     * into slot 12 or above overwrites the local-variable slots.
     */
    private int sp; // 栈指针，用于记录操作数栈的栈顶位置
    /**
     * Start of the argument window opened by opcode 3; at -1 no window is open, and a frame read
     * then indexes -1 and throws ArrayIndexOutOfBoundsException.
     */
    private int frameBase; // 帧基址

    /**
     * Starts with an empty stack and no frame; every slot holds its default of 0, 0L, 0f, 0.0 or
     * null.
     */
    public StackMachine() {
        this.sp = 0;
        this.frameBase = -1;
    }

    /**
     * Preloads object locals 12, 13 and 14 and int local 15, so an opcode sequence can read them
     * through push opcodes such as 2, 143, 66 and 260 without the caller pushing them first.
     */
    public StackMachine(Object obj0, Object obj1, Object obj2, int inte0) {
        objects[12] = obj0; objects[13] = obj1; objects[14] = obj2; ints[15] = inte0;
        this.sp = 0;
        this.frameBase = -1;
    }

    /**
     * Preloads only object local 12, the slot read by opcodes such as 2, 142 and 159; the other
     * locals stay null or 0.
     */
    public StackMachine(Object obj0) {
        objects[12] = obj0;
        this.sp = 0;
        this.frameBase = -1;
    }

    // Array stores below take the array, index and value from the slots base, base + 1 and base + 2.
    // Float and double comparisons follow fcmpl/dcmpl semantics (NaN yields -1).
    public int execute(int operation) {
        // Each case changes the arrays, sp, frameBase and the result fields in place. The order of
        // opcodes matters because each case assumes the stack shape that earlier opcodes left
        // behind, for example an array reference, an int index and an object value in three
        // consecutive slots before a store.
        switch (operation){
            // Pops an object and sets flag to 1 when it was null, a branch-if-null test; opcode 7
            // is the inverse.
            case 1:
            {
                Object tmp = objects[--sp];
                objects[sp] = null;
                flag = (tmp == null ? 1 : 0);
                return 0;
            }
            case 2:
            {
                // Pushes local object 12 without clearing the local, so the local and the stack
                // share the same reference.
                objects[sp++] = objects[12];
                return 0;
            }
            case 3:
            {
                // Opens the argument window by dropping the top intValue slots from the stack and
                // marking where they start. Example: sp = 5 and intValue = 3 give sp = 2 and
                // frameBase = 2, so opcodes 4, 11, 23 and 106 then read slots 2, 3 and 4 in push
                // order. The slots are not cleared, so the frame must be read before pushes reuse
                // them. An intValue larger than sp makes both values negative.
                sp -= intValue;
                frameBase = sp;
                return 0;
            }
            case 4:
            {
                // Nulls the object argument slot after reading it, then advances frameBase so the
                // next frame read takes the following argument.
                objectResult = objects[frameBase];
                objects[frameBase] = null;
                frameBase++;
                return 0;
            }
            case 5:
            {
                objects[sp++] = objectValue;
                return 0;
            }
            case 6:
            {
                // Uses the free slot at sp as scratch to copy the top object into local 13, then
                // nulls the scratch slot; sp is unchanged, so the original top stays on the stack.
                objects[sp] = objects[sp-1];
                Object tmp = objects[sp];
                objects[sp] = null;
                objects[13] = tmp;
                return 0;
            }
            case 7:
            {
                Object tmp = objects[--sp];
                objects[sp] = null;
                flag = (tmp == null ? 0 : 1);
                return 0;
            }
            case 8:
            {
                // Moves local 13 into local 12 through the scratch slot at sp; both locals then
                // hold the same reference and the stack height is unchanged.
                objects[sp] = objects[13];
                Object tmp = objects[sp];
                objects[sp] = null;
                objects[12] = tmp;
                return 0;
            }
            case 9:
            {
                // Duplicates the top object; the int, long and float arrays at the new slot keep
                // whatever they held before.
                objects[sp] = objects[sp-1];
                sp++;
                return 0;
            }
            case 10:
            {
                longs[sp++] = longValue;
                return 0;
            }
            case 11:
            {
                // Unlike opcode 4, leaves the frame slot as it is; only frameBase advances.
                longResult = longs[frameBase++];
                return 0;
            }
            case 12:
            {
                // Drops the top slot and clears its object reference.
                sp--;
                objects[sp] = null;
                return 0;
            }
            case 13:
            {
                // Pushes the int 2 twice, filling two slots.
                ints[sp] = 2;
                sp++;
                ints[sp] = 2;
                sp++;
                return 0;
            }
            case 14:
            {
                sp--;
                // Pops the divisor and replaces the dividend with the remainder. The sign follows
                // the dividend, so -7 % 2 gives -1, and a zero divisor throws ArithmeticException.
                ints[sp-1] = ints[sp-1] % ints[sp];
                return 0;
            }
            case 15:
            {
                ints[sp++] = 2;
                return 0;
            }
            case 16:
            {
                // Writes 2 into the free slot as a scratch divisor without pushing it. The
                // remainder lands on the top slot, which is then popped and its object reference
                // cleared, so the stack ends one slot shorter than it started.
                ints[sp] = 2;
                ints[sp-1] = ints[sp-1] % ints[sp];
                sp--;
                objects[sp] = null;
                return 0;
            }
            case 17:
            {
                // Does nothing and reports the opcode as handled.
                return 0;
            }
            case 18:
            {
                // Pushes the current intValue; the same register also sizes the frame in opcode 3,
                // so set it for each use.
                ints[sp++] = intValue;
                return 0;
            }
            case 19:
            {
                ints[sp++] = 71;
                return 0;
            }
            case 20:
            {
                sp--;
                // Integer addition wraps on overflow, so Integer.MAX_VALUE + 1 gives
                // Integer.MIN_VALUE.
                ints[sp-1] = ints[sp-1] + ints[sp];
                return 0;
            }
            case 21:
            {
                ints[sp] = ints[sp-1];
                sp++;
                return 0;
            }
            case 22:
            {
                ints[sp++] = 128;
                return 0;
            }
            case 23:
            {
                // Copies the int argument at frameBase into flag and advances; the slot is not
                // cleared.
                flag = ints[frameBase++];
                return 0;
            }
            case 24:
            {
                sp--;
                // Pops an int and sets flag to 1 when it is non-zero; opcode 239 is the inverse.
                flag = (ints[sp] == 0 ? 0 : 1);
                return 0;
            }
            case 25:
            {
                ints[sp++] = 3;
                return 0;
            }
            case 26:
            {
                sp--;
                // Truncating division: 7 / 2 gives 3 and -7 / 2 gives -3, and a zero divisor
                // throws ArithmeticException. The quotient is then popped together with its object
                // slot, so afterwards the stack holds neither operand.
                ints[sp-1] = ints[sp-1] / ints[sp];
                sp--;
                objects[sp] = null;
                return 0;
            }
            case 27:
            {
                // Adds 57 to the top int in place, using the free slot at sp as scratch for the
                // constant; the stack height does not change.
                ints[sp] = 57;
                ints[sp-1] = ints[sp-1] + ints[sp];
                return 0;
            }
            case 28:
            {
                // Duplicates the top int and pushes 128 above the copy for a following remainder
                // or comparison.
                ints[sp] = ints[sp-1];
                sp++;
                ints[sp] = 128;
                sp++;
                return 0;
            }
            case 29:
            {
                // The net effect replaces the top int with its remainder by 2: 7 gives 1, -7 gives
                // -1 and 6 gives 0.
                ints[sp++] = 2;
                ints[sp-2] = ints[sp-2] % ints[sp-1];
                sp--;
                return 0;
            }
            case 30:
            {
                // Hands the top object to the caller and nulls its slot without moving sp, so the
                // slot stays counted on the stack as null.
                objectResult = objects[sp-1];
                objects[sp-1] = null;
                return 0;
            }
            case 31:
            {
                objects[sp++] = null;
                return 0;
            }
            case 32:
            {
                // Adds 91 to the top int in place, then duplicates the sum.
                ints[sp] = 91;
                ints[sp-1] = ints[sp-1] + ints[sp];
                ints[sp] = ints[sp-1];
                sp++;
                return 0;
            }
            case 33:
            {
                // The net effect replaces the top int with its remainder by 128: 300 gives 44 and
                // -5 gives -5.
                ints[sp++] = 128;
                ints[sp-2] = ints[sp-2] % ints[sp-1];
                sp--;
                return 0;
            }
            case 34:
            {
                // Pops the top int into flag unchanged, so flag may hold any int after this
                // opcode.
                flag = ints[--sp];
                return 0;
            }
            case 35:
            {
                ints[sp++] = 0;
                return 0;
            }
            case 36:
            {
                ints[sp++] = 1;
                return 0;
            }
            case 37:
            {
                // Nulls every object slot from sp - 1 down to 0 and leaves objectValue as the only
                // entry. Primitive slots are not cleared, and when sp is above 12 the loop also
                // clears object locals.
                for (int i = sp-1; i >= 0; i--) objects[i] = null;
                sp = 1;
                objects[0] = objectValue;
                return 0;
            }
            case 38:
            {
                floats[sp++] = floatValue;
                return 0;
            }
            case 39:
            {
                ints[sp++] = 5;
                return 0;
            }
            case 40:
            {
                // Compares the top float with 0, using the free slot as scratch, and overwrites
                // the same slot in the int array with -1, 0 or 1. For 2.5f that is 1, and for
                // -0.0f it is 0, since -0.0f == 0f.
                floats[sp] = 0;
                float f = floats[sp-1];
                float f1 = floats[sp];
                ints[sp-1] = f > f1 ? 1 : f == f1 ? 0 : -1;
                return 0;
            }
            case 41:
            {
                // Pops the top object into local 13, nulling the stack slot it came from.
                objects[13] = objects[sp-1];
                objects[sp-1] = null;
                sp--;
                return 0;
            }
            case 42:
            {
                ints[sp++] = 16;
                return 0;
            }
            case 43:
            {
                // Arithmetic right shift of the second int by the top int. Java uses only the low
                // five bits of the count, so a shift of 33 acts as 1, and -16 >> 2 gives -4.
                ints[sp-2] = ints[sp-2] >> ints[sp-1];
                sp--;
                return 0;
            }
            case 44:
            {
                ints[sp++] = 6;
                return 0;
            }
            case 45:
            {
                // Adds the top two ints, then pushes the constants 4742 and 0 for the following
                // opcodes.
                sp--;
                ints[sp-1] = ints[sp-1] + ints[sp];
                ints[sp] = 4742;
                sp++;
                ints[sp] = 0;
                sp++;
                return 0;
            }
            case 46:
            {
                // Subtracts the top from the second, then keeps only the low 16 bits as an
                // unsigned char value: 3 - 5 = -2 becomes 65534.
                ints[sp-2] = ints[sp-2] - ints[sp-1];
                sp--;
                ints[sp-1] = (char) ints[sp-1];
                return 0;
            }
            case 47:
            {
                // Pops the top object into local 14, which opcodes such as 66, 252 and 276 read
                // back.
                objects[14] = objects[sp-1];
                objects[sp-1] = null;
                sp--;
                return 0;
            }
            case 48:
            {
                ints[sp-2] = ints[sp-2] - ints[sp-1];
                sp--;
                return 0;
            }
            case 49:
            {
                objects[15] = objects[sp-1];
                objects[sp-1] = null;
                sp--;
                return 0;
            }
            case 50:
            {
                ints[sp++] = 6;
                ints[sp++] = 0;
                return 0;
            }
            case 51:
            {
                // Pushes a long 0 at the current slot; the int slot at that index is not touched.
                longs[sp++] = 0;
                return 0;
            }
            case 52:
            {
                // Compares the longs at sp - 2 and sp - 1 (-1, 0 or 1), stores the result in the
                // int array, adds it to the int below and then pushes 6. Example: int 10 below
                // longs 9 and 4 gives a comparison of 1, a sum of 11, and then 6 on top.
                sp--;
                ints[sp-1] = Long.compare(longs[sp-1], longs[sp]);
                sp--;
                ints[sp-1] = ints[sp-1] + ints[sp];
                ints[sp] = 6;
                sp++;
                return 0;
            }
            case 53:
            {
                // Compares the top long with 0 and replaces it by -1, 0 or 1 in the int array;
                // Long.MIN_VALUE gives -1.
                longs[sp] = 0;
                ints[sp-1] = Long.compare(longs[sp-1], longs[sp]);
                return 0;
            }
            case 54:
            {
                // Narrows the top int to an unsigned 16-bit value: 70000 becomes 4464 and -1
                // becomes 65535.
                ints[sp-1] = (char) ints[sp-1];
                return 0;
            }
            case 55:
            {
                objects[16] = objects[sp-1];
                objects[sp-1] = null;
                sp--;
                return 0;
            }
            case 56:
            {
                objects[17] = objects[sp-1];
                objects[sp-1] = null;
                sp--;
                return 0;
            }
            case 57:
            {
                // Pops the top object into local 18; locals 16 and 17 are filled the same way by
                // the two opcodes before this one.
                objects[18] = objects[sp-1];
                objects[sp-1] = null;
                sp--;
                return 0;
            }
            case 58:
            {
                ints[sp++] = 12;
                ints[sp++] = 0;
                ints[sp++] = 0;
                return 0;
            }
            case 59:
            {
                ints[sp++] = 7;
                return 0;
            }
            case 60:
            {
                ints[sp-2] = ints[sp-2] + ints[sp-1];
                sp--;
                ints[sp] = 1;
                sp++;
                return 0;
            }
            case 61:
            {
                floats[sp++] = 0;
                return 0;
            }
            case 62:
            {
                sp--;
                // Compares the second float against the popped top one, so 1.5f below 2.5f yields
                // -1.
                float f = floats[sp-1];
                float f1 = floats[sp];
                ints[sp-1] = f > f1 ? 1 : f == f1 ? 0 : -1;
                return 0;
            }
            case 63:
            {
                // Swaps the top object for local 12: the popped reference goes to local 19, local
                // 12 takes its stack slot, and 10 is pushed above it as an int.
                objects[19] = objects[--sp];
                objects[sp] = objects[12];
                sp++;
                ints[sp++] = 10;
                return 0;
            }
            case 64:
            {
                // Puts local 13 into the free slot as the value, so the array and index pushed
                // before it complete the three slots the store consumes. A non-Object[] array
                // throws ClassCastException, a value whose type the array cannot hold throws
                // ArrayStoreException, and a bad index throws ArrayIndexOutOfBoundsException.
                objects[sp] = objects[13];
                sp -= 2;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                return 0;
            }
            case 65:
            {
                // Duplicates the array reference and pushes index 1, the first two of the three
                // slots a store opcode consumes.
                objects[sp] = objects[sp-1];
                sp++;
                ints[sp] = 1;
                sp++;
                return 0;
            }
            case 66:
            {
                objects[sp++] = objects[14];
                return 0;
            }
            case 67:
            {
                // After the store the array slot is null, so copying the reference from sp - 1,
                // left there by an earlier duplicate, restores a copy for the next index and
                // value. Example: [arr, arr, 2, v] stores arr[2] = v and leaves [arr, arr].
                sp -= 3;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                objects[sp] = objects[sp-1];
                sp++;
                return 0;
            }
            case 68:
            {
                objects[sp++] = objects[15];
                return 0;
            }
            case 69:
            {
                // Works like opcode 67 and then pushes index 3, so only the value is needed before
                // the next store.
                sp -= 3;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                objects[sp] = objects[sp-1];
                sp++;
                ints[sp++] = 3;
                return 0;
            }
            case 70:
            {
                objects[sp++] = objects[16];
                return 0;
            }
            case 71:
            {
                ints[sp++] = 4;
                return 0;
            }
            case 72:
            {
                objects[sp++] = objects[17];
                return 0;
            }
            case 73:
            {
                // Stores without restoring a copy, so only the earlier copy of the array
                // reference, if one was pushed, remains on the stack.
                sp -= 3;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                return 0;
            }
            case 74:
            {
                // Pushes index 5 and local 18 as the value; the array reference must already sit
                // below them.
                ints[sp] = 5;
                sp++;
                objects[sp] = objects[18];
                sp++;
                return 0;
            }
            case 75:
            {
                objects[sp] = objects[sp-1];
                sp++;
                ints[sp] = 6;
                sp++;
                return 0;
            }
            case 76:
            {
                objects[sp++] = objects[19];
                return 0;
            }
            case 77:
            {
                objects[sp] = objects[sp-1];
                sp++;
                ints[sp] = 7;
                sp++;
                return 0;
            }
            case 78:
            {
                ints[sp++] = 18;
                return 0;
            }
            case 79:
            {
                ints[sp++] = 0;
                ints[sp++] = 0;
                return 0;
            }
            case 80:
            {
                ints[sp++] = 0x30;
                ints[sp++] = 0;
                return 0;
            }
            case 81:
            {
                ints[sp] = 22;
                // Shifts the top int right by 22 and keeps the low 16 bits: 0x7FC00000 gives 511,
                // while -1 stays -1 after the shift and becomes 65535.
                ints[sp-1] = ints[sp-1] >> ints[sp];
                ints[sp-1] = (char) ints[sp-1];
                return 0;
            }
            case 82:
            {
                ints[sp++] = 8;
                return 0;
            }
            case 83:
            {
                ints[sp++] = 0x30;
                return 0;
            }
            case 84:
            {
                sp -= 3;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                objects[sp] = objects[sp-1];
                sp++;
                ints[sp++] = 9;
                return 0;
            }
            case 85:
            {
                ints[sp++] = 24;
                return 0;
            }
            case 86:
            {
                // Pops the shift count and shifts, then subtracts the result from the int below:
                // [100, 64, 3] gives 64 >> 3 = 8 and then 100 - 8 = 92.
                sp--;
                ints[sp-1] = ints[sp-1] >> ints[sp];
                sp--;
                ints[sp-1] = ints[sp-1] - ints[sp];
                return 0;
            }
            case 87:
            {
                ints[sp++] = 25;
                return 0;
            }
            case 88:
            {
                ints[sp++] = 19;
                ints[sp++] = 0;
                ints[sp++] = 0;
                return 0;
            }
            case 89:
            {
                ints[sp++] = 10;
                return 0;
            }
            case 90:
            {
                // Duplicates the top object and pushes index 0 for a store into its first element.
                objects[sp] = objects[sp-1];
                sp++;
                ints[sp] = 0;
                sp++;
                return 0;
            }
            case 91:
            {
                // Pushes index 1 and local 14 and performs the store in the same opcode, consuming
                // the array reference below them.
                ints[sp++] = 1;
                objects[sp++] = objects[14];
                sp -= 3;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                return 0;
            }
            case 92:
            {
                ints[sp++] = 2;
                objects[sp++] = objects[15];
                sp -= 3;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                return 0;
            }
            case 93:
            {
                objects[sp] = objects[16];
                sp -= 2;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                return 0;
            }
            case 94:
            {
                // Duplicates the array reference, then pushes index 4 and local 17 as the value
                // for a following store opcode.
                objects[sp] = objects[sp-1];
                sp++;
                ints[sp] = 4;
                sp++;
                objects[sp] = objects[17];
                sp++;
                return 0;
            }
            case 95:
            {
                ints[sp++] = 5;
                objects[sp++] = objects[18];
                sp -= 3;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                return 0;
            }
            case 96:
            {
                objects[sp] = objects[sp-1];
                sp++;
                ints[sp] = 6;
                sp++;
                objects[sp] = objects[19];
                sp++;
                return 0;
            }
            case 97:
            {
                ints[sp] = 7;
                sp++;
                ints[sp] = 44;
                sp++;
                return 0;
            }
            case 98:
            {
                // Shifts, then adds: [10, 40, 2] gives 40 >> 2 = 10 and then 10 + 10 = 20.
                ints[sp-2] = ints[sp-2] >> ints[sp-1];
                sp--;
                ints[sp-2] = ints[sp-2] + ints[sp-1];
                sp--;
                return 0;
            }
            case 99:
            {
                // Subtracts the top from the second, then pushes -1.
                ints[sp-2] = ints[sp-2] - ints[sp-1];
                sp--;
                ints[sp] = -1;
                sp++;
                return 0;
            }
            case 100:
            {
                // Compares the longs at sp - 2 and sp - 1, writes the result to the int array at
                // sp - 2 and adds it to the int below, so three slots become one.
                ints[sp-2] = Long.compare(longs[sp-2], longs[sp-1]);
                sp--;
                ints[sp-2] = ints[sp-2] + ints[sp-1];
                sp--;
                return 0;
            }
            case 101:
            {
                objects[sp] = objects[sp-1];
                sp++;
                ints[sp] = 8;
                sp++;
                return 0;
            }
            case 102:
            {
                // Pushes an int 6 and a long 0 into consecutive slots, each in its own array.
                ints[sp++] = 6;
                longs[sp++] = 0;
                return 0;
            }
            case 103:
            {
                ints[sp++] = 9;
                ints[sp++] = 24;
                return 0;
            }
            case 104:
            {
                // Negation overflows for Integer.MIN_VALUE, which stays Integer.MIN_VALUE.
                ints[sp-1] = -ints[sp-1];
                return 0;
            }
            case 105:
            {
                // Pushes int 50 and then two float zeros into the next slots.
                ints[sp++] = 50;
                floats[sp++] = 0;
                floats[sp++] = 0;
                return 0;
            }
            case 106:
            {
                // Float counterpart of opcode 11: reads the frame slot into floatResult and
                // advances without clearing it.
                floatResult = floats[frameBase++];
                return 0;
            }
            case 107:
            {
                ints[sp++] = 15;
                return 0;
            }
            case 108:
            {
                sp--;
                ints[sp-1] = ints[sp-1] - ints[sp];
                // Subtracts the top from the second, then pushes 13091 and 0.
                ints[sp] = 13091;
                sp++;
                ints[sp] = 0;
                sp++;
                return 0;
            }
            case 109:
            {
                sp--;
                ints[sp-1] = ints[sp-1] + ints[sp];
                // Adds, then keeps the low 16 bits, so 65535 + 1 = 65536 becomes 0.
                ints[sp-1] = (char) ints[sp-1];
                return 0;
            }
            case 110:
            {
                objects[sp] = objects[13];
                sp -= 2;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                // Stores local 13 into the array, then restores a copy of the array reference as
                // opcode 67 does.
                objects[sp] = objects[sp-1];
                sp++;
                return 0;
            }
            case 111:
            {
                objects[sp] = objects[15];
                sp -= 2;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                objects[sp] = objects[sp-1];
                sp++;
                return 0;
            }
            case 112:
            {
                ints[sp] = 3;
                sp++;
                objects[sp] = objects[16];
                sp++;
                return 0;
            }
            case 113:
            {
                objects[sp] = objects[sp-1];
                sp++;
                ints[sp] = 4;
                sp++;
                return 0;
            }
            case 114:
            {
                objects[sp] = objects[sp-1];
                sp++;
                ints[sp] = 5;
                sp++;
                objects[sp] = objects[18];
                sp++;
                return 0;
            }
            case 115:
            {
                ints[sp++] = 6;
                objects[sp++] = objects[19];
                sp -= 3;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                return 0;
            }
            case 116:
            {
                ints[sp++] = 63;
                return 0;
            }
            case 117:
            {
                ints[sp-2] = ints[sp-2] - ints[sp-1];
                sp--;
                ints[sp] = 6;
                sp++;
                return 0;
            }
            case 118:
            {
                ints[sp] = 16;
                // Shifts the top int right by 16 in place, using the free slot for the count, then
                // subtracts the result from the int below.
                ints[sp-1] = ints[sp-1] >> ints[sp];
                sp--;
                ints[sp-1] = ints[sp-1] - ints[sp];
                return 0;
            }
            case 119:
            {
                ints[sp++] = 70;
                return 0;
            }
            case 120:
            {
                // Compares two longs and leaves -1, 0 or 1 in the int slot of the lower one, one
                // slot fewer than before.
                ints[sp-2] = Long.compare(longs[sp-2], longs[sp-1]);
                sp--;
                return 0;
            }
            case 121:
            {
                ints[sp] = 16;
                // Keeps bits 16 to 31 as an unsigned value: 0x12345678 gives 0x1234, which is
                // 4660.
                ints[sp-1] = ints[sp-1] >> ints[sp];
                ints[sp-1] = (char) ints[sp-1];
                return 0;
            }
            case 122:
            {
                ints[sp++] = 72;
                return 0;
            }
            case 123:
            {
                // Pushes doubleOperand onto the double array at the current slot.
                doubles[sp++] = doubleOperand;
                return 0;
            }
            case 124:
            {
                doubles[sp++] = 0;
                return 0;
            }
            case 125:
            {
                // Compares two doubles as opcode 62 does for floats and subtracts the -1, 0 or 1
                // result from the int below: int 5 with doubles 1.0 and 2.0 gives 5 - (-1) = 6.
                sp--;
                double d = doubles[sp-1];
                double d1 = doubles[sp];
                ints[sp-1] = d > d1 ? 1 : d == d1 ? 0 : -1;
                sp--;
                ints[sp-1] = ints[sp-1] - ints[sp];
                return 0;
            }
            case 126:
            {
                ints[sp++] = 11;
                return 0;
            }
            case 127:
            {
                // Narrows the top int to a signed byte, then subtracts it from the int below; 200
                // becomes -56 before the subtraction.
                ints[sp-1] = (byte) ints[sp-1];
                sp--;
                ints[sp-1] = ints[sp-1] - ints[sp];
                return 0;
            }
            case 128:
            {
                objects[sp] = objects[sp-1];
                sp++;
                ints[sp] = 2;
                sp++;
                return 0;
            }
            case 129:
            {
                objects[sp] = objects[sp-1];
                sp++;
                ints[sp] = 3;
                sp++;
                objects[sp] = objects[16];
                sp++;
                return 0;
            }
            case 130:
            {
                objects[sp] = objects[17];
                sp -= 2;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                return 0;
            }
            case 131:
            {
                objects[sp] = objects[19];
                sp -= 2;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                return 0;
            }
            case 132:
            {
                ints[sp++] = 65;
                return 0;
            }
            case 133:
            {
                ints[sp-2] = ints[sp-2] + ints[sp-1];
                sp--;
                ints[sp] = 7;
                sp++;
                return 0;
            }
            case 134:
            {
                ints[sp-2] = ints[sp-2] - ints[sp-1];
                sp--;
                ints[sp] = 1;
                sp++;
                return 0;
            }
            case 135:
            {
                // Narrows the top int to a signed byte: 130 becomes -126 and 255 becomes -1.
                ints[sp-1] = (byte) ints[sp-1];
                return 0;
            }
            case 136:
            {
                ints[sp++] = 9;
                return 0;
            }
            case 137:
            {
                ints[sp++] = 118;
                return 0;
            }
            case 138:
            {
                ints[sp-2] = ints[sp-2] - ints[sp-1];
                sp--;
                ints[sp] = 2;
                sp++;
                ints[sp] = 0;
                sp++;
                return 0;
            }
            case 139:
            {
                ints[sp++] = 84;
                return 0;
            }
            case 140:
            {
                ints[sp-2] = ints[sp-2] - ints[sp-1];
                sp--;
                ints[sp] = 18;
                sp++;
                return 0;
            }
            case 141:
            {
                // Compares the top float with 0 and adds the -1, 0 or 1 result to the int below.
                floats[sp] = 0;
                float f = floats[sp-1];
                float f1 = floats[sp];
                ints[sp-1] = f > f1 ? 1 : f == f1 ? 0 : -1;
                sp--;
                ints[sp-1] = ints[sp-1] + ints[sp];
                return 0;
            }
            case 142:
            {
                // Pushes local 12 followed by int 10 in the next slot.
                objects[sp] = objects[12];
                sp++;
                ints[sp] = 10;
                sp++;
                return 0;
            }
            case 143:
            {
                objects[sp++] = objects[13];
                return 0;
            }
            case 144:
            {
                // Duplicates the array reference and pushes index 1 and local 14 as the value for
                // a following store.
                objects[sp] = objects[sp-1];
                sp++;
                ints[sp] = 1;
                sp++;
                objects[sp] = objects[14];
                sp++;
                return 0;
            }
            case 145:
            {
                objects[sp] = objects[16];
                sp -= 2;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                objects[sp] = objects[sp-1];
                sp++;
                return 0;
            }
            case 146:
            {
                ints[sp++] = 4;
                objects[sp++] = objects[17];
                sp -= 3;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                return 0;
            }
            case 147:
            {
                objects[sp++] = objects[18];
                return 0;
            }
            case 148:
            {
                ints[sp] = 6;
                sp++;
                objects[sp] = objects[19];
                sp++;
                return 0;
            }
            case 149:
            {
                ints[sp++] = 103;
                return 0;
            }
            case 150:
            {
                ints[sp-2] = ints[sp-2] - ints[sp-1];
                sp--;
                ints[sp] = 6;
                sp++;
                ints[sp] = 0;
                sp++;
                return 0;
            }
            case 151:
            {
                ints[sp-2] = ints[sp-2] + ints[sp-1];
                sp--;
                // After adding, pushes the constant 28487.
                ints[sp] = 28487;
                sp++;
                return 0;
            }
            case 152:
            {
                ints[sp] = 8;
                sp++;
                ints[sp] = 109;
                sp++;
                return 0;
            }
            case 153:
            {
                ints[sp] = 8;
                // Shifts the top int right by 8 in place, then subtracts the result from the int
                // below.
                ints[sp-1] = ints[sp-1] >> ints[sp];
                sp--;
                ints[sp-1] = ints[sp-1] - ints[sp];
                return 0;
            }
            case 154:
            {
                ints[sp] = 9;
                sp++;
                ints[sp] = 115;
                sp++;
                return 0;
            }
            case 155:
            {
                // Shifts, subtracts the result from the int below, then pushes 5.
                sp--;
                ints[sp-1] = ints[sp-1] >> ints[sp];
                sp--;
                ints[sp-1] = ints[sp-1] - ints[sp];
                ints[sp] = 5;
                sp++;
                return 0;
            }
            case 156:
            {
                ints[sp++] = 22;
                return 0;
            }
            case 157:
            {
                ints[sp] = 8;
                // Shifts the top right by 8 and adds it to the int below: [1, 0x1200] gives 0x12 =
                // 18 and then 1 + 18 = 19.
                ints[sp-1] = ints[sp-1] >> ints[sp];
                sp--;
                ints[sp-1] = ints[sp-1] + ints[sp];
                return 0;
            }
            case 158:
            {
                ints[sp++] = 19;
                return 0;
            }
            case 159:
            {
                objects[sp] = objects[12];
                sp++;
                ints[sp] = 12;
                sp++;
                return 0;
            }
            case 160:
            {
                // Pushes index 0 and local 13 and stores them into the array below in the same
                // opcode.
                ints[sp++] = 0;
                objects[sp++] = objects[13];
                sp -= 3;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                return 0;
            }
            case 161:
            {
                objects[sp] = objects[14];
                sp -= 2;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                return 0;
            }
            case 162:
            {
                sp -= 3;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                objects[sp] = objects[sp-1];
                sp++;
                ints[sp++] = 6;
                return 0;
            }
            case 163:
            {
                ints[sp++] = 121;
                return 0;
            }
            case 164:
            {
                // Compares the top long with 0 and subtracts the -1, 0 or 1 result from the int
                // below.
                longs[sp] = 0;
                ints[sp-1] = Long.compare(longs[sp-1], longs[sp]);
                sp--;
                ints[sp-1] = ints[sp-1] - ints[sp];
                return 0;
            }
            case 165:
            {
                ints[sp++] = 11673;
                return 0;
            }
            case 166:
            {
                sp -= 3;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                objects[sp] = objects[sp-1];
                sp++;
                ints[sp++] = 8;
                return 0;
            }
            case 167:
            {
                objects[sp] = objects[sp-1];
                sp++;
                ints[sp] = 9;
                sp++;
                return 0;
            }
            case 168:
            {
                ints[sp++] = 0x30;
                ints[sp++] = 0;
                ints[sp++] = 0;
                return 0;
            }
            case 169:
            {
                ints[sp++] = 29;
                return 0;
            }
            case 170:
            {
                objects[sp] = objects[sp-1];
                sp++;
                ints[sp] = 0;
                sp++;
                objects[sp] = objects[13];
                sp++;
                return 0;
            }
            case 171:
            {
                objects[sp] = objects[15];
                sp -= 2;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                return 0;
            }
            case 172:
            {
                ints[sp] = 4;
                sp++;
                objects[sp] = objects[17];
                sp++;
                return 0;
            }
            case 173:
            {
                ints[sp++] = 126;
                return 0;
            }
            case 174:
            {
                ints[sp-2] = ints[sp-2] >> ints[sp-1];
                sp--;
                ints[sp-2] = ints[sp-2] - ints[sp-1];
                sp--;
                ints[sp] = -1;
                sp++;
                return 0;
            }
            case 175:
            {
                ints[sp] = 16;
                ints[sp-1] = ints[sp-1] >> ints[sp];
                return 0;
            }
            case 176:
            {
                ints[sp++] = 132;
                return 0;
            }
            case 177:
            {
                ints[sp++] = 17875;
                return 0;
            }
            case 178:
            {
                sp -= 3;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                objects[sp] = objects[sp-1];
                sp++;
                ints[sp++] = 1;
                return 0;
            }
            case 179:
            {
                objects[sp] = objects[sp-1];
                sp++;
                ints[sp] = 2;
                sp++;
                objects[sp] = objects[15];
                sp++;
                return 0;
            }
            case 180:
            {
                objects[sp] = objects[18];
                sp -= 2;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                return 0;
            }
            case 181:
            {
                ints[sp] = 5;
                sp++;
                ints[sp] = 0;
                sp++;
                return 0;
            }
            case 182:
            {
                sp--;
                double d = doubles[sp-1];
                double d1 = doubles[sp];
                ints[sp-1] = d > d1 ? 1 : d == d1 ? 0 : -1;
                sp--;
                ints[sp-1] = ints[sp-1] + ints[sp];
                return 0;
            }
            case 183:
            {
                ints[sp] = 10;
                sp++;
                ints[sp] = 139;
                sp++;
                return 0;
            }
            case 184:
            {
                ints[sp++] = 141;
                return 0;
            }
            case 185:
            {
                ints[sp-2] = ints[sp-2] - ints[sp-1];
                sp--;
                ints[sp] = 17;
                sp++;
                return 0;
            }
            case 186:
            {
                objects[sp] = objects[sp-1];
                sp++;
                ints[sp] = 3;
                sp++;
                return 0;
            }
            case 187:
            {
                objects[sp] = objects[sp-1];
                sp++;
                ints[sp] = 5;
                sp++;
                return 0;
            }
            case 188:
            {
                sp -= 3;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                objects[sp] = objects[sp-1];
                sp++;
                ints[sp++] = 7;
                return 0;
            }
            case 189:
            {
                ints[sp] = 1;
                sp++;
                objects[sp] = objects[12];
                sp++;
                return 0;
            }
            case 190:
            {
                objects[sp] = objects[14];
                sp -= 2;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                objects[sp] = objects[sp-1];
                sp++;
                return 0;
            }
            case 191:
            {
                sp -= 3;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                objects[sp] = objects[sp-1];
                sp++;
                ints[sp++] = 5;
                return 0;
            }
            case 192:
            {
                objects[sp] = objects[18];
                sp -= 2;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                objects[sp] = objects[sp-1];
                sp++;
                return 0;
            }
            case 193:
            {
                ints[sp++] = 44;
                return 0;
            }
            case 194:
            {
                ints[sp++] = 50;
                return 0;
            }
            case 195:
            {
                ints[sp++] = 13;
                return 0;
            }
            case 196:
            {
                ints[sp++] = 13092;
                return 0;
            }
            case 197:
            {
                // Pushes int 2, local 12 and int 10 into three consecutive slots; the order of
                // pushes fixes which slot later opcodes read as int and which as object.
                ints[sp] = 2;
                sp++;
                objects[sp] = objects[12];
                sp++;
                ints[sp] = 10;
                sp++;
                return 0;
            }
            case 198:
            {
                sp -= 3;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                objects[sp] = objects[sp-1];
                sp++;
                ints[sp++] = 2;
                return 0;
            }
            case 199:
            {
                ints[sp++] = 64;
                return 0;
            }
            case 200:
            {
                sp--;
                ints[sp-1] = ints[sp-1] >> ints[sp];
                sp--;
                ints[sp-1] = ints[sp-1] + ints[sp];
                ints[sp] = 7;
                sp++;
                return 0;
            }
            case 201:
            {
                ints[sp-2] = ints[sp-2] - ints[sp-1];
                sp--;
                ints[sp] = 2;
                sp++;
                return 0;
            }
            case 202:
            {
                ints[sp] = 8;
                ints[sp-1] = ints[sp-1] >> ints[sp];
                ints[sp-1] = (char) ints[sp-1];
                return 0;
            }
            case 203:
            {
                ints[sp] = 3;
                sp++;
                // Pushes int 3, a null object and int 10 into three consecutive slots.
                objects[sp] = null;
                sp++;
                ints[sp] = 10;
                sp++;
                return 0;
            }
            case 204:
            {
                ints[sp-2] = ints[sp-2] + ints[sp-1];
                sp--;
                ints[sp] = 5;
                sp++;
                return 0;
            }
            case 205:
            {
                longs[sp] = 0;
                ints[sp-1] = Long.compare(longs[sp-1], longs[sp]);
                sp--;
                ints[sp-1] = ints[sp-1] + ints[sp];
                return 0;
            }
            case 206:
            {
                ints[sp++] = -1;
                return 0;
            }
            case 207:
            {
                // Pushes three int zeros; the post-decrement test runs the body for i = 3, 2 and
                // 1.
                int i = 3;
                while (i --> 0) {
                    ints[sp] = 0;
                    sp++;
                }
                return 0;
            }
            case 208:
            {
                ints[sp-2] = ints[sp-2] + ints[sp-1];
                sp--;
                ints[sp] = 19;
                sp++;
                return 0;
            }
            case 209:
            {
                floats[sp] = 0;
                float f = floats[sp-1];
                float f1 = floats[sp];
                ints[sp-1] = f > f1 ? 1 : f == f1 ? 0 : -1;
                sp--;
                ints[sp-1] = ints[sp-1] - ints[sp];
                return 0;
            }
            case 210:
            {
                ints[sp] = 4;
                sp++;
                objects[sp] = objects[12];
                sp++;
                return 0;
            }
            case 211:
            {
                objects[sp] = objects[17];
                sp -= 2;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                objects[sp] = objects[sp-1];
                sp++;
                return 0;
            }
            case 212:
            {
                objects[sp] = objects[19];
                sp -= 2;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                objects[sp] = objects[sp-1];
                sp++;
                return 0;
            }
            case 213:
            {
                ints[sp++] = 7;
                ints[sp++] = 103;
                return 0;
            }
            case 214:
            {
                ints[sp++] = 28486;
                return 0;
            }
            case 215:
            {
                ints[sp++] = 109;
                return 0;
            }
            case 216:
            {
                ints[sp] = 16;
                ints[sp-1] = ints[sp-1] >> ints[sp];
                sp--;
                ints[sp-1] = ints[sp-1] + ints[sp];
                return 0;
            }
            case 217:
            {
                ints[sp-2] = Long.compare(longs[sp-2], longs[sp-1]);
                sp--;
                ints[sp-2] = ints[sp-2] - ints[sp-1];
                sp--;
                ints[sp-1] = (char) ints[sp-1];
                return 0;
            }
            case 218:
            {
                ints[sp++] = 115;
                return 0;
            }
            case 219:
            {
                ints[sp] = 5;
                sp++;
                objects[sp] = objects[12];
                sp++;
                ints[sp] = 12;
                sp++;
                return 0;
            }
            case 220:
            {
                objects[sp] = objects[sp-1];
                sp++;
                ints[sp] = 7;
                sp++;
                ints[sp] = 120;
                sp++;
                return 0;
            }
            case 221:
            {
                ints[sp-2] = ints[sp-2] - ints[sp-1];
                sp--;
                ints[sp] = 5;
                sp++;
                return 0;
            }
            case 222:
            {
                ints[sp-2] = ints[sp-2] - ints[sp-1];
                sp--;
                ints[sp] = 11673;
                sp++;
                return 0;
            }
            case 223:
            {
                // Pushes int 29 and then a float 0 in the next slot.
                ints[sp] = 29;
                sp++;
                floats[sp] = 0;
                sp++;
                return 0;
            }
            case 224:
            {
                ints[sp] = 6;
                sp++;
                objects[sp] = objects[12];
                sp++;
                ints[sp] = 10;
                sp++;
                return 0;
            }
            case 225:
            {
                ints[sp++] = 3;
                objects[sp++] = objects[16];
                sp -= 3;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                return 0;
            }
            case 226:
            {
                ints[sp++] = 7;
                ints[sp++] = 125;
                return 0;
            }
            case 227:
            {
                ints[sp-2] = ints[sp-2] + ints[sp-1];
                sp--;
                ints[sp] = -1;
                sp++;
                return 0;
            }
            case 228:
            {
                ints[sp] = 24;
                ints[sp-1] = ints[sp-1] >> ints[sp];
                sp--;
                ints[sp-1] = ints[sp-1] + ints[sp];
                return 0;
            }
            case 229:
            {
                ints[sp-2] = ints[sp-2] + ints[sp-1];
                sp--;
                ints[sp] = 8;
                sp++;
                return 0;
            }
            case 230:
            {
                ints[sp++] = 17875;
                ints[sp++] = 0;
                return 0;
            }
            case 231:
            {
                ints[sp] = 7;
                sp++;
                objects[sp] = objects[12];
                sp++;
                ints[sp] = 11;
                sp++;
                return 0;
            }
            case 232:
            {
                // Adds 20 to the top int in place, then pushes 6.
                ints[sp] = 20;
                ints[sp-1] = ints[sp-1] + ints[sp];
                ints[sp] = 6;
                sp++;
                return 0;
            }
            case 233:
            {
                ints[sp++] = 10;
                ints[sp++] = 140;
                ints[sp++] = 0;
                return 0;
            }
            case 234:
            {
                ints[sp-2] = ints[sp-2] + ints[sp-1];
                sp--;
                ints[sp] = 2;
                sp++;
                ints[sp] = 0;
                sp++;
                return 0;
            }
            case 235:
            {
                ints[sp++] = 143;
                return 0;
            }
            case 236:
            {
                ints[sp++] = 75;
                return 0;
            }
            case 237:
            {
                ints[sp++] = 47;
                return 0;
            }
            case 238:
            {
                ints[sp-2] = ints[sp-2] + ints[sp-1];
                sp--;
                // Adds the top two ints, then duplicates the sum.
                ints[sp] = ints[sp-1];
                sp++;
                return 0;
            }
            case 239:
            {
                sp--;
                // Pops an int and sets flag to 1 only when it is zero.
                flag = ints[sp] != 0 ? 0 : 1;
                return 0;
            }
            case 240:
            {
                ints[sp++] = 73;
                return 0;
            }
            case 241:
            {
                ints[sp++] = 1;
                return 0;
            }
            case 242:
            {
                // Duplicates the top int and replaces the copy with its remainder by 128: [300]
                // becomes [300, 44].
                ints[sp] = ints[sp-1];
                sp++;
                ints[sp] = 128;
                ints[sp-1] = ints[sp-1] % ints[sp];
                return 0;
            }
            case 243:
            {
                ints[sp++] = 77;
                return 0;
            }
            case 244:
            {
                ints[sp++] = 81;
                return 0;
            }
            case 245:
            {
                ints[sp++] = 17;
                return 0;
            }
            case 246:
            {
                sp--;
                // Pops the top object into local 13, then pushes local 12 into the same slot, so
                // the stack height is unchanged.
                Object tmp = objects[sp];
                objects[sp] = null;
                objects[13] = tmp;
                objects[sp] = objects[12];
                sp++;
                return 0;
            }
            case 247:
            {
                // Replaces the top object with the array's length as an int in the same slot and
                // nulls the object slot. A null top throws NullPointerException, and a primitive
                // array such as int[] throws ClassCastException.
                Object array = objects[sp-1];
                objects[sp-1] = null;
                ints[sp-1] = ((Object[]) array).length;
                return 0;
            }
            case 248:
            {
                sp--;
                // Pops the top int into int local 15, which opcodes 251 and 260 read back as a
                // loop bound.
                ints[15] = ints[sp];
                return 0;
            }
            case 249:
            {
                // Sets int local 16 to 0 through the free slot; local 16 is the counter that
                // opcodes 251, 252, 253, 255 and 258 read or step.
                ints[sp] = 0;
                ints[16] = ints[sp];
                return 0;
            }
            case 250:
            {
                sp-=2;
                // Pops two ints and sets flag to 1 only when the lower one is less than the upper:
                // [3, 5] gives 1 and [5, 5] gives 0. After opcode 251 pushes counter then bound,
                // flag = 1 means the counter is still below the bound.
                flag = ints[sp] >= ints[sp+1] ? 0 : 1;
                return 0;
            }
            case 251:
            {
                // Pushes the counter (int local 16) and then the bound (int local 15), the order
                // opcode 250 expects.
                ints[sp] = ints[16];
                sp++;
                ints[sp] = ints[15];
                sp++;
                return 0;
            }
            case 252:
            {
                // Pushes element ints[16] of the array in local 14: the array and the index go
                // into slots sp and sp + 1, sp moves up once, and the element replaces the array
                // in the object slot. An index outside the array throws
                // ArrayIndexOutOfBoundsException.
                objects[sp] = objects[14];
                ints[sp+1] = ints[16];
                sp++;
                Object array = objects[sp-1];
                objects[sp-1] = null;
                objects[sp-1] = ((Object[]) array)[ints[sp]];
                return 0;
            }
            case 253:
            {
                // Drops the top object and steps the counter by 1; run with opcodes 251, 250 and
                // 252, this walks the array in local 14 one element at a time.
                sp--;
                objects[sp] = null;
                ints[16]++;
                return 0;
            }
            case 254:
            {
                ints[sp++] = 5;
                return 0;
            }
            case 255:
            {
                ints[sp++] = ints[16];
                return 0;
            }
            case 256:
            {
                // Pops the index and replaces the array below it with the element at that index.
                sp--;
                Object array = objects[sp-1];
                objects[sp-1] = null;
                objects[sp-1] = ((Object[]) array)[ints[sp]];
                return 0;
            }
            case 257:
            {
                // Pushes locals 13 and 17 into consecutive object slots.
                objects[sp] = objects[13];
                sp++;
                objects[sp] = objects[17];
                sp++;
                return 0;
            }
            case 258:
            {
                // Drops the top object and advances the counter by 11, so a walk using this step
                // visits indices 0, 11, 22 and so on.
                sp--;
                objects[sp] = null;
                ints[16] += 11;
                return 0;
            }
            case 259:
            {
                ints[sp++] = 99;
                return 0;
            }
            case 260:
            {
                ints[sp++] = ints[15];
                return 0;
            }
            case 261:
            {
                // Pushes local 16, local 14 and int 1; opcode 263 does the same with 0 as the last
                // entry.
                objects[sp] = objects[16];
                sp++;
                objects[sp] = objects[14];
                sp++;
                ints[sp] = 1;
                sp++;
                return 0;
            }
            case 262:
            {
                // Pops the top int into int local 17, which opcode 265 pushes back.
                sp--;
                ints[17] = ints[sp];
                return 0;
            }
            case 263:
            {
                objects[sp] = objects[16];
                sp++;
                objects[sp] = objects[14];
                sp++;
                ints[sp] = 0;
                sp++;
                return 0;
            }
            case 264:
            {
                objects[sp] = null;
                sp++;
                ints[sp] = 0;
                sp++;
                return 0;
            }
            case 265:
            {
                ints[sp++] = ints[17];
                return 0;
            }
            case 266:
            {
                // Copies the top int into flag without popping it, unlike opcode 34.
                flag = ints[sp-1];
                return 0;
            }
            case 267:
            {
                // Works like opcode 14, then drops the remainder slot and clears its object
                // reference.
                sp--;
                ints[sp-1] = ints[sp-1] % ints[sp];
                sp--;
                objects[sp] = null;
                return 0;
            }
            case 268:
            {
                ints[sp++] = 83;
                return 0;
            }
            case 269:
            {
                ints[sp++] = 21;
                return 0;
            }
            case 270:
            {
                // Adds 23 to the top int in place, then duplicates the sum.
                ints[sp] = 23;
                ints[sp-1] = ints[sp-1] + ints[sp];
                ints[sp] = ints[sp-1];
                sp++;
                return 0;
            }
            case 271:
            {
                ints[sp++] = 36;
                return 0;
            }
            case 272:
            {
                ints[sp++] = 67;
                return 0;
            }
            case 273:
            {
                // Pushes local 14 and then index 1.
                objects[sp] = objects[14];
                sp++;
                ints[sp] = 1;
                sp++;
                return 0;
            }
            case 274:
            {
                // Pushes a null object and then int 1.
                objects[sp] = null;
                sp++;
                ints[sp] = 1;
                sp++;
                return 0;
            }
            case 275:
            {
                // Stores local 12 into the array, taking the array and index already on the stack.
                objects[sp] = objects[12];
                sp -= 2;
                Object array = objects[sp];
                objects[sp] = null;
                Object value = objects[sp + 2];
                objects[sp + 2] = null;
                ((Object[]) array)[ints[sp + 1]] = value;
                return 0;
            }
            case 276:
            {
                objects[sp] = objects[16];
                sp++;
                objects[sp] = objects[14];
                sp++;
                return 0;
            }
            case 277:
            {
                // Turns the top slot from an object into the int 0: the reference is nulled and 0
                // is written to the int array at the same index, with the height unchanged.
                sp--;
                objects[sp] = null;
                ints[sp] = 0;
                sp++;
                return 0;
            }
            case 278:
            {
                ints[sp++] = 113;
                return 0;
            }
            case 279:
            {
                // Adds, duplicates the sum and pushes 128 above it: [5, 6] gives [11, 11, 128].
                ints[sp-2] = ints[sp-2] + ints[sp-1];
                sp--;
                ints[sp] = ints[sp-1];
                sp++;
                ints[sp] = 128;
                sp++;
                return 0;
            }
            case 280:
            {
                ints[sp++] = 42;
                return 0;
            }
            case 281:
            {
                // Adds 87 to the top int in place, with the free slot as scratch.
                ints[sp] = 87;
                ints[sp-1] = ints[sp-1] + ints[sp];
                return 0;
            }
            case 282:
            {
                ints[sp] = 0;
                ints[sp-1] = ints[sp-1] / ints[sp];
                return 0;
            }
            case 283:
            {
                ints[sp++] = 39;
                return 0;
            }
            case 284:
            {
                ints[sp++] = 85;
                return 0;
            }
            case 285:
            {
                // The net effect pushes 2 % 2 = 0: 2 is written to slots sp and sp + 1, sp moves
                // up once, and the lower 2 is replaced by the remainder.
                ints[sp] = 2;
                ints[sp+1] = 2;
                sp++;
                ints[sp-1] = ints[sp-1] % ints[sp];
                return 0;
            }
            case 286:
            {
                ints[sp++] = 89;
                return 0;
            }
            case 287:
            {
                ints[sp++] = 107;
                return 0;
            }
            case 288:
            {
                ints[sp++] = 79;
                return 0;
            }
            default:
                // A return other than 0 means the opcode was not handled; opcode 0 has no case
                // either but comes back as 0, so it cannot be told apart from success.
                return operation;
        }
    }
}
