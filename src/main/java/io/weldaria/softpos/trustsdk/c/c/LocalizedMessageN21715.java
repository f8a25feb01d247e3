/*
 * Runs one opcode per call to execute over five typed arrays (int, long, float, double and
 * Object), all indexed by the single shared stackTop, so each depth has a slot in every array and
 * each opcode picks which arrays it reads or writes. Low indexes serve as the operand stack, while
 * fixed indexes from 58 upward serve as typed registers: the constructors seed object registers 58
 * and 59, and many opcodes move values between the stack top and a register. Input arrives through
 * the public argument, argCount and constant fields, and output leaves through condition and the
 * result fields. Opcode 3 must run before the read opcodes 4, 12, 58, 62 and 250, because it
 * rewinds stackTop by argCount and sets readPointer, which starts at -1. execute performs no depth
 * checks, so an underflow below 0 or an overflow past 113 surfaces as
 * ArrayIndexOutOfBoundsException.
 */
package io.weldaria.softpos.trustsdk.c.c;

/**
 * Small stack machine: each call to {@link #execute(int)} runs one opcode against
 * parallel typed stacks that share a single stack pointer.
 */
public class LocalizedMessageN21715 {

    // conditional expression value, set in certain opcodes
    public int condition;

    // object pushed by opcodes 2 and 356
    public Object argument;

    /**
     * Read by opcode 3, which subtracts it from stackTop to rewind the stack, and by opcode 8,
     * which pushes it as an int; with stackTop 6 and argCount 2, opcode 3 leaves both stackTop and
     * readPointer at 4.
     */
    public int argCount;

    /**
     * Pushed onto the double array by opcode 83; execute never writes this field, so the caller
     * must set it before that opcode runs.
     */
    public double doubleConstant;

    /**
     * Pushed onto the float array by opcode 47; execute never writes it, so its value is whatever
     * the caller last assigned.
     */
    public float floatConstant;

    /**
     * Pushed onto the long array by opcode 33; like the other constant fields it is only read
     * here, never written.
     */
    public long longConstant;

    // values read back from the stacks by the result opcodes
    public double doubleResult;

    /**
     * Written by opcode 58 from the float slot at readPointer, which then advances by one.
     */
    public float floatResult;

    /**
     * Written by opcode 62 from the long slot at readPointer, which then advances by one.
     */
    public long longResult;

    /**
     * Set by opcode 4 from the slot at readPointer and by opcode 121 from the top slot; both null
     * the stack slot they take it from, so after either opcode this field holds the only reference
     * kept by the machine.
     */
    public Object objectResult;

    /**
     * Indexes below 58 act as int stack slots, while fixed indexes such as 59, 60, 61, 63 to 67,
     * 75, 83 to 88, 97, 99, 100, 102 and 105 are read and written directly as int registers;
     * because both regions share this array, a push that reaches index 58 lands on register
     * storage.
     */
    private final int[] intStack = new int[114];

    /**
     * Long stack values; index 74 doubles as a long register (opcodes 99 and 241). Long
     * comparisons write their -1, 0 or 1 result into intStack at the same depth rather than here.
     */
    private final long[] longStack = new long[114];

    /**
     * Float stack values; indexes 64, 65 and 98 double as float registers, saved by opcodes 50, 55
     * and 288 and pushed back by 237, 323 and 333.
     */
    private final float[] floatStack = new float[114];

    /**
     * Double stack values; entries arrive through opcodes 83, 85 and 248 and leave through the
     * comparisons, division or opcode 250.
     */
    private final double[] doubleStack = new double[114];

    /**
     * Object stack values plus object registers at fixed indexes from 58 to 113, with 58 and 59
     * seeded by the constructors. Pops null the vacated stack slot so the stack keeps no stale
     * reference, while registers keep theirs until another opcode overwrites them.
     */
    private final Object[] objectStack = new Object[114];

    /**
     * Index of the next free slot, shared by all five arrays; an entry at depth d lives in the
     * array for its type, and the other arrays' slots at d may hold leftovers from earlier
     * opcodes.
     */
    private int stackTop;

    /**
     * Starts at -1 and is set only by opcode 3; each read opcode post-increments it, so successive
     * reads walk upward from the rewound top.
     */
    private int readPointer;

    // Returns 0 when the opcode was handled, otherwise the unknown opcode itself.
    public int execute(int opcode) {
        // Each case moves stackTop itself, often several times within one opcode, for example
        // writing a constant at the free slot and then restoring the old top so the constant
        // serves as an operand without being kept. In the comments below, [a, b] lists stack
        // entries with the top rightmost.
        switch (opcode) {
            // Pushes object register 59, which the two-argument constructor seeds with its second
            // argument and which opcodes 283, 370 and 399 can overwrite; after the one-argument
            // constructor it stays null until one of those runs.
            case 1:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[59];
                    return 0;
                }
            // Pushes the caller-set argument field; execute never clears it, so repeated calls
            // push the same reference until the caller assigns a new one.
            case 2:
                this.objectStack[this.stackTop++] = argument;
                return 0;
            // Rewinds stackTop by argCount and starts reading at the new top: with stackTop 7 and
            // argCount 3 both become 4, so the read opcodes then take slots 4, 5 and 6 in order.
            // The rewound slots are not cleared here; opcode 4 nulls object slots as it reads
            // them, and primitive slots keep their values.
            case 3:
                this.readPointer = this.stackTop -= argCount;
                return 0;
            // Object read opcode: takes the object at readPointer, advances it, and nulls the slot
            // so only objectResult keeps the reference. Running it before opcode 3 indexes slot -1
            // and throws ArrayIndexOutOfBoundsException.
            case 4:
                {
                    Object[] objectStack = this.objectStack;
                    int readPointer = this.readPointer;
                    this.readPointer = readPointer + 1;
                    Object value = objectStack[readPointer];
                    objectStack[readPointer] = null;
                    objectResult = value;
                    return 0;
                }
            // Pops the top object into object register 60 and nulls the vacated slot; opcodes 284
            // and 394 read the register back. The same pop-and-store shape recurs below for many
            // other registers.
            case 5:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[60] = value;
                    return 0;
                }
            // Pops the top object into object register 61, which opcodes 19 and 329 push; opcodes
            // 263, 365, 366, 370 and 390 also write this register.
            case 6:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[61] = value;
                    return 0;
                }
            // Pushes object register 59 and then int 8 one depth higher, growing the stack by two;
            // the two entries sit in different arrays at consecutive depths.
            case 7:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[59];
                    int[] intStack = this.intStack;
                    this.stackTop = stackTop + 2;
                    intStack[pos] = 8;
                    return 0;
                }
            // Pushes argCount as an int; the same field later drives the rewind in opcode 3.
            case 8:
                this.intStack[this.stackTop++] = argCount;
                return 0;
            case 9:
                this.intStack[this.stackTop++] = 16;
                return 0;
            // [a, b] → [a >> b], an arithmetic shift that keeps the sign, so -16 >> 2 is -4. Java
            // uses only the low five bits of b, so b = 33 shifts by 1.
            case 10:
                {
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop - 1;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] >> intStack[pos];
                    return 0;
                }
            // [a, b] → [a + b, 0]: the sum goes to the lower slot, then stackTop is restored and
            // the old top slot is overwritten with 0, so depth is unchanged; [5, 3] becomes [8,
            // 0].
            case 11:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[pos];
                    // Restoring stackTop puts the old top slot back in use, so the 0 written next
                    // replaces b instead of growing the stack.
                    this.stackTop = stackTop;
                    intStack[pos] = 0;
                    return 0;
                }
            // Int read opcode: copies the int at readPointer into condition and advances
            // readPointer; like the other reads it needs opcode 3 to have run first.
            case 12:
                condition = this.intStack[this.readPointer++];
                return 0;
            case 13:
                this.intStack[this.stackTop++] = 20;
                return 0;
            // [a, b] → [a + b]; int addition wraps, so Integer.MAX_VALUE + 1 gives
            // Integer.MIN_VALUE.
            case 14:
                {
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop - 1;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[pos];
                    return 0;
                }
            // [a] → [a >> 6] with no net push: 6 is written at the free slot, stackTop is
            // restored, and the top is shifted by that slot, so 640 becomes 10.
            case 15:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 6;
                    // stackTop is back at its starting value here, so the slot holding 6 sits
                    // above the top and serves only as the shift count.
                    this.stackTop = stackTop;
                    intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                    return 0;
                }
            case 16:
                this.intStack[this.stackTop++] = 0;
                return 0;
            // Narrows the top int to char in place, keeping the low 16 bits as an unsigned value:
            // 70000 becomes 4464 and -1 becomes 65535.
            case 17:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                    return 0;
                }
            // Duplicates the top object: the new slot receives the same reference as the one
            // below, so both entries point to one object.
            case 18:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[stackTop - 1];
                    return 0;
                }
            // Pushes object register 61, filled by opcodes such as 6, 263, 365 and 370.
            case 19:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[61];
                    return 0;
                }
            // Moves the top object into register 62 and puts register 59 in its place, swapping
            // the top for the second constructor argument without changing depth.
            case 20:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[62] = value;
                    this.stackTop = stackTop;
                    objectStack[pos] = objectStack[59];
                    return 0;
                }
            // Pushes a null object and then int 37 one depth higher, adding two slots.
            case 21:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = null;
                    int[] intStack = this.intStack;
                    this.stackTop = stackTop + 2;
                    intStack[pos] = 37;
                    return 0;
                }
            case 22:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 0;
                    this.stackTop = stackTop + 2;
                    intStack[pos] = 0;
                    return 0;
                }
            // [a, b] → [a - b, 8, 0]: after subtracting, stackTop is restored so 8 overwrites b's
            // slot, then 0 is pushed, for a net growth of one; [10, 4] becomes [6, 8, 0].
            case 23:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[pos];
                    this.stackTop = stackTop;
                    intStack[pos] = 8;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 0;
                    return 0;
                }
            case 24:
                this.intStack[this.stackTop++] = 25988;
                return 0;
            case 25:
                this.intStack[this.stackTop++] = 22;
                return 0;
            // [a, b, c] → [a + (b >> c)], consuming two slots in one opcode; [1, 64, 3] gives 1 +
            // 8 = 9.
            case 26:
                {
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop - 1;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] >> intStack[pos];
                    int pos2 = this.stackTop = stackTop - 2;
                    intStack[stackTop - 3] = intStack[stackTop - 3] + intStack[pos2];
                    return 0;
                }
            // Pops the top object into register 63, which opcodes 39, 50, 55, 392 and 393 read
            // back.
            case 27:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[63] = value;
                    return 0;
                }
            // Pops the top object, nulling its slot, and sets condition to 1 when it was non-null
            // and 0 when null; opcode 65 gives the opposite result.
            case 28:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    condition = value == null ? 0 : 1;
                    return 0;
                }
            case 29:
                this.intStack[this.stackTop++] = 4;
                return 0;
            case 30:
                this.intStack[this.stackTop++] = 48;
                return 0;
            // [a, b] → [a - b, 45]: b's slot is reused for the constant, so depth stays the same.
            case 31:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[pos];
                    this.stackTop = stackTop;
                    intStack[pos] = 45;
                    return 0;
                }
            // [a, b] → [a + b, 1], reusing b's slot for the constant with depth unchanged.
            case 32:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[pos];
                    this.stackTop = stackTop;
                    intStack[pos] = 1;
                    return 0;
                }
            case 33:
                this.longStack[this.stackTop++] = longConstant;
                return 0;
            case 34:
                this.longStack[this.stackTop++] = 0L;
                return 0;
            // Compares the top two longs and replaces them with one int in the int array: -1 when
            // the lower one is smaller, 0 when equal, 1 when larger; [3L, 9L] gives -1.
            case 35:
                {
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop - 1;
                    int[] intStack = this.intStack;
                    long[] longStack = this.longStack;
                    long left = longStack[stackTop - 2];
                    long right = longStack[pos];
                    intStack[stackTop - 2] = left < right ? -1 : left == right ? 0 : 1;
                    return 0;
                }
            // [a, b] → [(char)(a - b)]; a negative difference wraps into the char range, so 3 - 5
            // = -2 becomes 65534.
            case 36:
                {
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop - 1;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[pos];
                    intStack[stackTop - 2] = (char) intStack[stackTop - 2];
                    return 0;
                }
            case 37:
                this.intStack[this.stackTop++] = -1;
                return 0;
            // Discards the top object, nulling its slot, then reuses that depth for int -1, so
            // depth is unchanged and the entry changes from object to int.
            case 38:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    this.objectStack[pos] = null;
                    int[] intStack = this.intStack;
                    this.stackTop = stackTop;
                    intStack[pos] = -1;
                    return 0;
                }
            // Saves the top int in int register 64 and puts object register 63 at the same depth,
            // turning an int entry into an object entry.
            case 39:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[64] = intStack[pos];
                    Object[] objectStack = this.objectStack;
                    this.stackTop = stackTop;
                    objectStack[pos] = objectStack[63];
                    return 0;
                }
            case 40:
                this.intStack[this.stackTop++] = 5;
                return 0;
            case 41:
                {
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop - 1;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[pos];
                    return 0;
                }
            // Pushes int 50 and then int 0, adding two slots.
            case 42:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 50;
                    this.stackTop = stackTop + 2;
                    intStack[pos] = 0;
                    return 0;
                }
            // Pops and discards the top object, nulling the slot so the reference is released.
            case 43:
                {
                    int pos = --this.stackTop;
                    this.objectStack[pos] = null;
                    return 0;
                }
            // Saves the top int in int register 65, overwrites that slot with int register 64, and
            // also writes register 64 converted to float into the float slot at the same depth, so
            // the top can be read as either type; with register 64 at 7 the top holds int 7 and
            // float 7.0.
            case 44:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[65] = intStack[pos];
                    this.stackTop = stackTop;
                    intStack[pos] = intStack[64];
                    this.floatStack[stackTop - 1] = intStack[stackTop - 1];
                    return 0;
                }
            // Pushes int register 65, last saved by opcode 44.
            case 45:
                {
                    int[] intStack = this.intStack;
                    intStack[this.stackTop++] = intStack[65];
                    return 0;
                }
            // Converts the top int to float in place, written to the float array at the same
            // depth; ints beyond 2^24 may round, so 16777217 becomes 16777216.0.
            case 46:
                {
                    float[] floatStack = this.floatStack;
                    int stackTop = this.stackTop;
                    floatStack[stackTop - 1] = this.intStack[stackTop - 1];
                    return 0;
                }
            case 47:
                this.floatStack[this.stackTop++] = floatConstant;
                return 0;
            // [x, y] → [x / y] on floats; division by zero gives Infinity or NaN instead of
            // throwing, so 1.0f / 0.0f yields Infinity.
            case 48:
                {
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop - 1;
                    float[] floatStack = this.floatStack;
                    floatStack[stackTop - 2] = floatStack[stackTop - 2] / floatStack[pos];
                    return 0;
                }
            case 49:
                {
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop - 1;
                    float[] floatStack = this.floatStack;
                    floatStack[stackTop - 2] = floatStack[stackTop - 2] * floatStack[pos];
                    return 0;
                }
            // Saves the top float in float register 64, puts object register 63 at that depth,
            // then duplicates it, growing the stack by one; opcode 237 pushes the saved float
            // back.
            case 50:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    float[] floatStack = this.floatStack;
                    floatStack[64] = floatStack[pos];
                    Object[] objectStack = this.objectStack;
                    this.stackTop = stackTop;
                    objectStack[pos] = objectStack[63];
                    this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[stackTop - 1];
                    return 0;
                }
            case 51:
                this.intStack[this.stackTop++] = 12;
                return 0;
            // Compares the top long with 0 by writing 0L at the free slot and restoring stackTop,
            // leaving the sign as an int at the same depth: -7L gives -1, 0L gives 0 and 12L gives
            // 1.
            case 52:
                {
                    long[] longStack = this.longStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    longStack[stackTop] = 0L;
                    this.stackTop = stackTop;
                    int[] intStack = this.intStack;
                    int pos = stackTop - 1;
                    long left = longStack[stackTop - 1];
                    long right = longStack[stackTop];
                    intStack[pos] = left < right ? -1 : left == right ? 0 : 1;
                    return 0;
                }
            // [a, b] → [a - b, 55], reusing b's slot for the constant.
            case 53:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[pos];
                    this.stackTop = stackTop;
                    intStack[pos] = 55;
                    return 0;
                }
            // [a] → [a >> 22], using the free slot as a temporary shift count; 0x00C00000 becomes
            // 3.
            case 54:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 22;
                    this.stackTop = stackTop;
                    intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                    return 0;
                }
            // Same shape as opcode 50 but saving the top float in float register 65, which opcode
            // 323 pushes back.
            case 55:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    float[] floatStack = this.floatStack;
                    floatStack[65] = floatStack[pos];
                    Object[] objectStack = this.objectStack;
                    this.stackTop = stackTop;
                    objectStack[pos] = objectStack[63];
                    this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[stackTop - 1];
                    return 0;
                }
            // Pushes int 7, int 0 and float 0.0 at three consecutive depths.
            case 56:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 7;
                    int pos2 = this.stackTop = stackTop + 2;
                    intStack[pos] = 0;
                    float[] floatStack = this.floatStack;
                    this.stackTop = stackTop + 3;
                    floatStack[pos2] = 0.0F;
                    return 0;
                }
            case 57:
                this.floatStack[this.stackTop++] = 0.0F;
                return 0;
            // Float read opcode: copies the float at readPointer into floatResult and advances
            // readPointer.
            case 58:
                floatResult = this.floatStack[this.readPointer++];
                return 0;
            // [a, x, y] → [a + cmp(x, y)] where x and y are floats and cmp is 1, 0 or -1; a NaN
            // operand makes both tests false, so cmp is -1. [10, 2.5f, 1.0f] gives 11.
            case 59:
                {
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop - 1;
                    int[] intStack = this.intStack;
                    float[] floatStack = this.floatStack;
                    float left = floatStack[stackTop - 2];
                    float right = floatStack[pos];
                    intStack[stackTop - 2] = left > right ? 1 : left == right ? 0 : -1;
                    int pos2 = this.stackTop = stackTop - 2;
                    intStack[stackTop - 3] = intStack[stackTop - 3] + intStack[pos2];
                    return 0;
                }
            case 60:
                this.intStack[this.stackTop++] = 66;
                return 0;
            // [a, b] → [a - (b >> 16)]: b is shifted by a temporary 16 at the free slot, then
            // subtracted; [100, 0x30000] gives 100 - 3 = 97.
            case 61:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 16;
                    this.stackTop = stackTop;
                    intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                    int pos = this.stackTop = stackTop - 1;
                    intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[pos];
                    return 0;
                }
            // Long read opcode: copies the long at readPointer into longResult and advances
            // readPointer.
            case 62:
                longResult = this.longStack[this.readPointer++];
                return 0;
            // Nulls the top object slot without moving stackTop overall, because the pointer is
            // lowered and then restored; the entry stays on the stack as null.
            case 63:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    objectStack[pos] = null;
                    this.stackTop = stackTop;
                    objectStack[pos] = null;
                    return 0;
                }
            // Copies the top object into object register 66 and leaves the stack as it was: the
            // duplicate is pushed, popped into the register, and its slot cleared.
            case 64:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[stackTop - 1];
                    this.stackTop = stackTop;
                    Object value = objectStack[stackTop];
                    objectStack[stackTop] = null;
                    objectStack[66] = value;
                    return 0;
                }
            // Pops the top object and sets condition to 1 when it was null, 0 otherwise.
            case 65:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    condition = value != null ? 0 : 1;
                    return 0;
                }
            // Pops two ints and sets condition to 1 when they are equal and 0 when they differ;
            // only stackTop moves, so both values stay in the int array above the new top.
            case 66:
                {
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop - 2;
                    int[] intStack = this.intStack;
                    condition = intStack[pos] != intStack[stackTop - 1] ? 0 : 1;
                    return 0;
                }
            case 67:
                this.intStack[this.stackTop++] = 1;
                return 0;
            case 68:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[66];
                    return 0;
                }
            case 69:
                this.intStack[this.stackTop++] = 2;
                return 0;
            // Pops an int; condition becomes 1 for any nonzero value and 0 for zero. Opcode 221
            // gives the opposite.
            case 70:
                {
                    int pos = --this.stackTop;
                    condition = this.intStack[pos] == 0 ? 0 : 1;
                    return 0;
                }
            // Pushes object register 66 twice; the second push copies from the slot just written,
            // so both entries hold the same reference.
            case 71:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[66];
                    this.stackTop = stackTop + 2;
                    objectStack[pos] = objectStack[stackTop];
                    return 0;
                }
            // Saves the top int in int register 63 and replaces it with object register 58, the
            // first constructor argument; opcode 324 pushes register 63 again.
            case 72:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[63] = intStack[pos];
                    Object[] objectStack = this.objectStack;
                    this.stackTop = stackTop;
                    objectStack[pos] = objectStack[58];
                    return 0;
                }
            // Pops the top object into register 66, which opcodes 68, 71 and 288 read back.
            case 73:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[66] = value;
                    return 0;
                }
            // Pushes object register 59 and then int 12, adding two slots.
            case 74:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[59];
                    int[] intStack = this.intStack;
                    this.stackTop = stackTop + 2;
                    intStack[pos] = 12;
                    return 0;
                }
            // [a, b] → [a - (b >> 22)]: for b = 0x00800000 the shift gives 2, so [9, b] becomes 7.
            case 75:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 22;
                    this.stackTop = stackTop;
                    intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                    int pos = this.stackTop = stackTop - 1;
                    intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[pos];
                    return 0;
                }
            // Pushes int 73 and then long 0L at the next depth, so the two entries live in
            // different arrays.
            case 76:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 73;
                    long[] longStack = this.longStack;
                    this.stackTop = stackTop + 2;
                    longStack[pos] = 0L;
                    return 0;
                }
            // [a, b] → [(a + b) >> 6]: the sum is written below, 6 is placed in b's old slot as
            // the shift count, and the pointer drops by one; [100, 28] gives 128 >> 6 = 2.
            case 77:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[pos];
                    this.stackTop = stackTop;
                    intStack[pos] = 6;
                    int pos2 = this.stackTop = stackTop - 1;
                    intStack[stackTop - 2] = intStack[stackTop - 2] >> intStack[pos2];
                    return 0;
                }
            // Pops the top object into register 67, which opcodes 82, 88 and 278 push back.
            case 78:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[67] = value;
                    return 0;
                }
            // [a, b] → [a + b, 85], reusing b's slot for the constant.
            case 79:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[pos];
                    this.stackTop = stackTop;
                    intStack[pos] = 85;
                    return 0;
                }
            // [a, b] → [a - b, -1], reusing b's slot for the constant.
            case 80:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[pos];
                    this.stackTop = stackTop;
                    intStack[pos] = -1;
                    return 0;
                }
            // Pushes int 48 and then int 0.
            case 81:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 48;
                    this.stackTop = stackTop + 2;
                    intStack[pos] = 0;
                    return 0;
                }
            // Pushes object register 67 and then int 1 one depth higher.
            case 82:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[67];
                    int[] intStack = this.intStack;
                    this.stackTop = stackTop + 2;
                    intStack[pos] = 1;
                    return 0;
                }
            case 83:
                this.doubleStack[this.stackTop++] = doubleConstant;
                return 0;
            // Pushes int 4 and then int 0.
            case 84:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 4;
                    this.stackTop = stackTop + 2;
                    intStack[pos] = 0;
                    return 0;
                }
            case 85:
                this.doubleStack[this.stackTop++] = 0.0;
                return 0;
            // [a, x, y] → [a + cmp(x, y), 89] with doubles x and y: the comparison is folded into
            // a, then 89 is written one slot above, so depth drops by one; [5, 1.0, 2.0] gives [4,
            // 89].
            case 86:
                {
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop - 1;
                    int[] intStack = this.intStack;
                    double[] doubleStack = this.doubleStack;
                    double left = doubleStack[stackTop - 2];
                    double right = doubleStack[pos];
                    intStack[stackTop - 2] = left > right ? 1 : left == right ? 0 : -1;
                    int pos2 = stackTop - 2;
                    this.stackTop = pos2;
                    intStack[stackTop - 3] = intStack[stackTop - 3] + intStack[pos2];
                    this.stackTop = stackTop - 1;
                    intStack[pos2] = 89;
                    return 0;
                }
            // [a, x, y] → [a - cmp(x, y)] with longs compared as in opcode 35; [5, 9L, 3L] gives 5
            // - 1 = 4.
            case 87:
                {
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop - 1;
                    int[] intStack = this.intStack;
                    long[] longStack = this.longStack;
                    long left = longStack[stackTop - 2];
                    long right = longStack[pos];
                    intStack[stackTop - 2] = left < right ? -1 : left == right ? 0 : 1;
                    int pos2 = this.stackTop = stackTop - 2;
                    intStack[stackTop - 3] = intStack[stackTop - 3] - intStack[pos2];
                    return 0;
                }
            // Pushes object register 67 and then int 0 one depth higher.
            case 88:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[67];
                    int[] intStack = this.intStack;
                    this.stackTop = stackTop + 2;
                    intStack[pos] = 0;
                    return 0;
                }
            case 89:
                this.intStack[this.stackTop++] = 8;
                return 0;
            // [a, x] → [a + sign(x)] for a double x: 0.0 is written as a temporary, compared, and
            // the result added to a. A NaN x counts as -1, and -0.0 equals 0.0 and counts as 0.
            case 90:
                {
                    double[] doubleStack = this.doubleStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    doubleStack[stackTop] = 0.0;
                    this.stackTop = stackTop;
                    int[] intStack = this.intStack;
                    double left = doubleStack[stackTop - 1];
                    double right = doubleStack[stackTop];
                    intStack[stackTop - 1] = left > right ? 1 : left == right ? 0 : -1;
                    int pos = this.stackTop = stackTop - 1;
                    intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[pos];
                    return 0;
                }
            // Pushes int 93 and then int 0.
            case 91:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 93;
                    this.stackTop = stackTop + 2;
                    intStack[pos] = 0;
                    return 0;
                }
            case 92:
                this.intStack[this.stackTop++] = 7;
                return 0;
            // [a] → [a >> 16] using a temporary shift count; 0x50000 becomes 5.
            case 93:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 16;
                    this.stackTop = stackTop;
                    intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                    return 0;
                }
            // Pushes int 101 and then long 0L at the next depth.
            case 94:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 101;
                    long[] longStack = this.longStack;
                    this.stackTop = stackTop + 2;
                    longStack[pos] = 0L;
                    return 0;
                }
            // [a, b] → [a + b, 21444], reusing b's slot for the constant.
            case 95:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[pos];
                    this.stackTop = stackTop;
                    intStack[pos] = 21444;
                    return 0;
                }
            // [a, b] → [a - (b >> 24)]; b = 0x7F000000 subtracts 127, while b = 0x80000000 shifts
            // in sign bits to -128, so a grows by 128.
            case 96:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 24;
                    this.stackTop = stackTop;
                    intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                    int pos = this.stackTop = stackTop - 1;
                    intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[pos];
                    return 0;
                }
            // Pops the top object into register 68, which opcode 324 pushes back.
            case 97:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[68] = value;
                    return 0;
                }
            // [x, y] → [x - y] on longs, wrapping on overflow.
            case 98:
                {
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop - 1;
                    long[] longStack = this.longStack;
                    longStack[stackTop - 2] = longStack[stackTop - 2] - longStack[pos];
                    return 0;
                }
            // Pops a long into long register 74, which opcode 241 reads back.
            case 99:
                {
                    int pos = --this.stackTop;
                    long[] longStack = this.longStack;
                    longStack[74] = longStack[pos];
                    return 0;
                }
            // Moves the top object into register 69 and puts register 59 in its place, keeping
            // depth.
            case 100:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[69] = value;
                    this.stackTop = stackTop;
                    objectStack[pos] = objectStack[59];
                    return 0;
                }
            case 101:
                this.intStack[this.stackTop++] = 10;
                return 0;
            // [a, b] → [a - b, 108, 0]: like opcode 23 with different constants, a net growth of
            // one.
            case 102:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[pos];
                    this.stackTop = stackTop;
                    intStack[pos] = 108;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 0;
                    return 0;
                }
            // Pops the top object into register 70, which opcode 326 pushes back.
            case 103:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[70] = value;
                    return 0;
                }
            case 104:
                this.intStack[this.stackTop++] = 14;
                return 0;
            // [a, b] → [a - b, 119], reusing b's slot for the constant.
            case 105:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[pos];
                    this.stackTop = stackTop;
                    intStack[pos] = 119;
                    return 0;
                }
            // [a, x, y] → [a - cmp(x, y), 682] with longs x and y, a net drop of one slot.
            case 106:
                {
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop - 1;
                    int[] intStack = this.intStack;
                    long[] longStack = this.longStack;
                    long left = longStack[stackTop - 2];
                    long right = longStack[pos];
                    intStack[stackTop - 2] = left < right ? -1 : left == right ? 0 : 1;
                    int pos2 = stackTop - 2;
                    this.stackTop = pos2;
                    intStack[stackTop - 3] = intStack[stackTop - 3] - intStack[pos2];
                    this.stackTop = stackTop - 1;
                    intStack[pos2] = 682;
                    return 0;
                }
            // Pops the top object into register 72, read back by opcodes such as 109, 113, 131,
            // 132 and 323.
            case 107:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[72] = value;
                    return 0;
                }
            // Pops the top object into register 73, which opcodes 110 and 349 push back.
            case 108:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[73] = value;
                    return 0;
                }
            // Pushes object register 72 and also copies it into register 77: the value is pushed,
            // popped into 77, then written again at the same slot, giving one net push.
            case 109:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[72];
                    this.stackTop = stackTop;
                    Object value = objectStack[stackTop];
                    objectStack[stackTop] = null;
                    objectStack[77] = value;
                    this.stackTop = stackTop + 1;
                    objectStack[stackTop] = value;
                    return 0;
                }
            case 110:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[73];
                    return 0;
                }
            // Copies the top object into register 77, leaves it on the stack, and pushes int 8192
            // above it.
            case 111:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[77] = value;
                    this.stackTop = stackTop;
                    objectStack[pos] = value;
                    int[] intStack = this.intStack;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 8192;
                    return 0;
                }
            // Moves the top object into register 72 and nulls its slot, but restores stackTop, so
            // depth is unchanged and the top entry becomes null.
            case 112:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[72] = value;
                    this.stackTop = stackTop;
                    objectStack[pos] = null;
                    return 0;
                }
            case 113:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[72];
                    return 0;
                }
            // Pops the top object into register 78, which opcodes 116 and 353 push back.
            case 114:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[78] = value;
                    return 0;
                }
            // [a, b] → [a - b, 130], reusing b's slot for the constant.
            case 115:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[pos];
                    this.stackTop = stackTop;
                    intStack[pos] = 130;
                    return 0;
                }
            case 116:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[78];
                    return 0;
                }
            // Pops the top object into register 76, read back by opcodes 119 and 349.
            case 117:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[76] = value;
                    return 0;
                }
            case 118:
                this.objectStack[this.stackTop++] = null;
                return 0;
            case 119:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[76];
                    return 0;
                }
            // Copies the top object into register 76 without changing depth, by pushing a
            // duplicate and popping it into the register.
            case 120:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[stackTop - 1];
                    this.stackTop = stackTop;
                    Object value = objectStack[stackTop];
                    objectStack[stackTop] = null;
                    objectStack[76] = value;
                    return 0;
                }
            // Takes the top object into objectResult and nulls its slot without lowering stackTop,
            // unlike opcode 4, which reads at readPointer.
            case 121:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    Object value = objectStack[stackTop - 1];
                    objectStack[stackTop - 1] = null;
                    objectResult = value;
                    return 0;
                }
            // Replaces the top object with int 11 and pushes int 0, growing the stack by one.
            case 122:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    this.objectStack[pos] = null;
                    int[] intStack = this.intStack;
                    this.stackTop = stackTop;
                    intStack[pos] = 11;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 0;
                    return 0;
                }
            case 123:
                this.intStack[this.stackTop++] = 138;
                return 0;
            // [a, b] → [a + (b >> 24)]; b = 0x05000000 adds 5.
            case 124:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 24;
                    this.stackTop = stackTop;
                    intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                    int pos = this.stackTop = stackTop - 1;
                    intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[pos];
                    return 0;
                }
            // Pops the top object into register 71, which opcode 338 pushes back.
            case 125:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[71] = value;
                    return 0;
                }
            // Pushes object register 59 and then int 5 one depth higher.
            case 126:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[59];
                    int[] intStack = this.intStack;
                    this.stackTop = stackTop + 2;
                    intStack[pos] = 5;
                    return 0;
                }
            // [a, b] → [a + (b >> 16)]; b = 0x20000 adds 2.
            case 127:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 16;
                    this.stackTop = stackTop;
                    intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                    int pos = this.stackTop = stackTop - 1;
                    intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[pos];
                    return 0;
                }
            case 128:
                this.intStack[this.stackTop++] = 149;
                return 0;
            // [a, b, c] → [(char)(a - (b >> c))], consuming two slots with the result kept in char
            // range; [1, 32, 4] gives 1 - 2 = -1, which becomes 65535.
            case 129:
                {
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop - 1;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] >> intStack[pos];
                    int pos2 = this.stackTop = stackTop - 2;
                    intStack[stackTop - 3] = intStack[stackTop - 3] - intStack[pos2];
                    intStack[stackTop - 3] = (char) intStack[stackTop - 3];
                    return 0;
                }
            // Copies the top object into register 72 without changing depth.
            case 130:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[stackTop - 1];
                    this.stackTop = stackTop;
                    Object value = objectStack[stackTop];
                    objectStack[stackTop] = null;
                    objectStack[72] = value;
                    return 0;
                }
            // Moves the top object into register 73 and puts register 72 in its place.
            case 131:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[73] = value;
                    this.stackTop = stackTop;
                    objectStack[pos] = objectStack[72];
                    return 0;
                }
            // Moves the top object into register 76 and puts register 72 in its place.
            case 132:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[76] = value;
                    this.stackTop = stackTop;
                    objectStack[pos] = objectStack[72];
                    return 0;
                }
            // Pops an int and stores it unchanged in condition, so any int value can come out, not
            // only 0 or 1; opcode 375 does the same without popping.
            case 133:
                condition = this.intStack[--this.stackTop];
                return 0;
            // Pushes int 3, int 0 and float 0.0 at three consecutive depths.
            case 134:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 3;
                    int pos2 = this.stackTop = stackTop + 2;
                    intStack[pos] = 0;
                    float[] floatStack = this.floatStack;
                    this.stackTop = stackTop + 3;
                    floatStack[pos2] = 0.0F;
                    return 0;
                }
            // [a, x] → [a - cmp(x, 0.0f)]: a positive x lowers a by one, while a negative or NaN x
            // raises it by one.
            case 135:
                {
                    float[] floatStack = this.floatStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    floatStack[stackTop] = 0.0F;
                    this.stackTop = stackTop;
                    int[] intStack = this.intStack;
                    float left = floatStack[stackTop - 1];
                    float right = floatStack[stackTop];
                    intStack[stackTop - 1] = left > right ? 1 : left == right ? 0 : -1;
                    int pos = this.stackTop = stackTop - 1;
                    intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[pos];
                    return 0;
                }
            case 136:
                this.intStack[this.stackTop++] = 154;
                return 0;
            // [a, b] → [a + b, 157], reusing b's slot for the constant.
            case 137:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[pos];
                    this.stackTop = stackTop;
                    intStack[pos] = 157;
                    return 0;
                }
            // [a, b] → [a + b] in the int slot, with stackTop restored so b's depth is kept and
            // now holds float 0.0; depth is unchanged.
            case 138:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[pos];
                    float[] floatStack = this.floatStack;
                    this.stackTop = stackTop;
                    floatStack[pos] = 0.0F;
                    return 0;
                }
            // Replaces the top float with cmp(x, 0.0f) narrowed to char, so a negative or NaN x
            // gives 65535, zero gives 0 and a positive x gives 1.
            case 139:
                {
                    float[] floatStack = this.floatStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    floatStack[stackTop] = 0.0F;
                    this.stackTop = stackTop;
                    int[] intStack = this.intStack;
                    float left = floatStack[stackTop - 1];
                    float right = floatStack[stackTop];
                    intStack[stackTop - 1] = left > right ? 1 : left == right ? 0 : -1;
                    intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                    return 0;
                }
            // Replaces the top float with cmp(x, 0.0f) as a plain int: -1 for negative or NaN, 0
            // for zero, 1 for positive.
            case 140:
                {
                    float[] floatStack = this.floatStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    floatStack[stackTop] = 0.0F;
                    this.stackTop = stackTop;
                    int[] intStack = this.intStack;
                    int pos = stackTop - 1;
                    float left = floatStack[stackTop - 1];
                    float right = floatStack[stackTop];
                    intStack[pos] = left > right ? 1 : left == right ? 0 : -1;
                    return 0;
                }
            // [a, b] → [a + b, 162, 0L]: b's slot takes 162 and a long 0 is pushed above, a net
            // growth of one.
            case 141:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[pos];
                    this.stackTop = stackTop;
                    intStack[pos] = 162;
                    long[] longStack = this.longStack;
                    this.stackTop = stackTop + 1;
                    longStack[stackTop] = 0L;
                    return 0;
                }
            // [a, b] → [a + b, 165], reusing b's slot for the constant.
            case 142:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[pos];
                    this.stackTop = stackTop;
                    intStack[pos] = 165;
                    return 0;
                }
            // [a, b] → [a + b, -1], reusing b's slot for the constant.
            case 143:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[pos];
                    this.stackTop = stackTop;
                    intStack[pos] = -1;
                    return 0;
                }
            // [a, b] → [a - b, 168], reusing b's slot for the constant.
            case 144:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[pos];
                    this.stackTop = stackTop;
                    intStack[pos] = 168;
                    return 0;
                }
            // [a] → [a >> 24] using a temporary shift count; 0x7F000000 becomes 127.
            case 145:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 24;
                    this.stackTop = stackTop;
                    intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                    return 0;
                }
            // Pops the top object into register 77, which opcode 350 pushes back.
            case 146:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[77] = value;
                    return 0;
                }
            // Pops the top object into register 79, which opcodes 149 and 354 push back.
            case 147:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[79] = value;
                    return 0;
                }
            // Sets object register 79 to null: a null is pushed and immediately popped into the
            // register, leaving the stack unchanged.
            case 148:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    objectStack[stackTop] = null;
                    this.stackTop = stackTop;
                    Object value = objectStack[stackTop];
                    objectStack[stackTop] = null;
                    objectStack[79] = value;
                    return 0;
                }
            case 149:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[79];
                    return 0;
                }
            case 150:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[80] = value;
                    return 0;
                }
            // Sets object register 80 to null the same way, with the stack unchanged.
            case 151:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    objectStack[stackTop] = null;
                    this.stackTop = stackTop;
                    Object value = objectStack[stackTop];
                    objectStack[stackTop] = null;
                    objectStack[80] = value;
                    return 0;
                }
            // Copies object register 80 into register 79 by pushing it and popping it straight
            // back out, leaving the stack unchanged.
            case 152:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[80];
                    this.stackTop = stackTop;
                    Object value = objectStack[stackTop];
                    objectStack[stackTop] = null;
                    objectStack[79] = value;
                    return 0;
                }
            // Pops the top object into register 81, read back by opcodes such as 159, 169, 171 and
            // 350.
            case 153:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[81] = value;
                    return 0;
                }
            // Pops the top object into register 83, which opcode 165 pushes back and opcode 208
            // also reads.
            case 154:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[83] = value;
                    return 0;
                }
            // Pushes int 3 and then int 0.
            case 155:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 3;
                    this.stackTop = stackTop + 2;
                    intStack[pos] = 0;
                    return 0;
                }
            // [a, x, y] → [a + cmp(x, y)] with longs x and y; [0, 2L, 2L] stays 0 and [0, 5L, 2L]
            // gives 1.
            case 156:
                {
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop - 1;
                    int[] intStack = this.intStack;
                    long[] longStack = this.longStack;
                    long left = longStack[stackTop - 2];
                    long right = longStack[pos];
                    intStack[stackTop - 2] = left < right ? -1 : left == right ? 0 : 1;
                    int pos2 = this.stackTop = stackTop - 2;
                    intStack[stackTop - 3] = intStack[stackTop - 3] + intStack[pos2];
                    return 0;
                }
            case 157:
                this.intStack[this.stackTop++] = 175;
                return 0;
            // [a, b] → [(char)(a + b)]; 65535 + 1 wraps to 0.
            case 158:
                {
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop - 1;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[pos];
                    intStack[stackTop - 2] = (char) intStack[stackTop - 2];
                    return 0;
                }
            case 159:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[81];
                    return 0;
                }
            // Pops two ints and sets condition to 1 when the lower is greater than or equal to the
            // upper and 0 when it is smaller: [3, 5] gives 0 and [5, 5] gives 1.
            case 160:
                {
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop - 2;
                    int[] intStack = this.intStack;
                    condition = intStack[pos] < intStack[stackTop - 1] ? 0 : 1;
                    return 0;
                }
            case 161:
                this.intStack[this.stackTop++] = 29;
                return 0;
            // Pushes two null objects.
            case 162:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = null;
                    this.stackTop = stackTop + 2;
                    objectStack[pos] = null;
                    return 0;
                }
            // Pushes three null objects.
            case 163:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = null;
                    int pos2 = this.stackTop = stackTop + 2;
                    objectStack[pos] = null;
                    this.stackTop = stackTop + 3;
                    objectStack[pos2] = null;
                    return 0;
                }
            // Pushes two null objects and then int 3576.
            case 164:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = null;
                    int pos2 = this.stackTop = stackTop + 2;
                    objectStack[pos] = null;
                    int[] intStack = this.intStack;
                    this.stackTop = stackTop + 3;
                    intStack[pos2] = 3576;
                    return 0;
                }
            case 165:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[83];
                    return 0;
                }
            // Pushes int 3 and then float 0.0 at the next depth.
            case 166:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 3;
                    float[] floatStack = this.floatStack;
                    this.stackTop = stackTop + 2;
                    floatStack[pos] = 0.0F;
                    return 0;
                }
            // [x, y] → [cmp(x, y)] on floats, written as an int in the lower slot; a NaN operand
            // gives -1.
            case 167:
                {
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop - 1;
                    int[] intStack = this.intStack;
                    float[] floatStack = this.floatStack;
                    float left = floatStack[stackTop - 2];
                    float right = floatStack[pos];
                    intStack[stackTop - 2] = left > right ? 1 : left == right ? 0 : -1;
                    return 0;
                }
            // [a] → [(char)(a >> 22)]; a negative a shifts in sign bits, so -1 stays -1 and then
            // becomes 65535.
            case 168:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 22;
                    this.stackTop = stackTop;
                    intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                    intStack[stackTop - 1] = (char) intStack[stackTop - 1];
                    return 0;
                }
            // Pushes a null object and then object register 81.
            case 169:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = null;
                    this.stackTop = stackTop + 2;
                    objectStack[pos] = objectStack[81];
                    return 0;
                }
            // Pops an int into int register 84, which opcode 176 pushes back; object register 84
            // is a separate slot.
            case 170:
                {
                    int pos = --this.stackTop;
                    int[] intStack = this.intStack;
                    intStack[84] = intStack[pos];
                    return 0;
                }
            // Saves the top int in int register 85 and replaces it with object register 81.
            case 171:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[85] = intStack[pos];
                    Object[] objectStack = this.objectStack;
                    this.stackTop = stackTop;
                    objectStack[pos] = objectStack[81];
                    return 0;
                }
            // Pops an int into int register 86, which opcode 175 pushes back.
            case 172:
                {
                    int pos = --this.stackTop;
                    int[] intStack = this.intStack;
                    intStack[86] = intStack[pos];
                    return 0;
                }
            // Pops the top object into register 87, read back by opcodes 177 and 353.
            case 173:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[87] = value;
                    return 0;
                }
            // Pushes two null objects and then int register 85.
            case 174:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = null;
                    int pos2 = this.stackTop = stackTop + 2;
                    objectStack[pos] = null;
                    int[] intStack = this.intStack;
                    this.stackTop = stackTop + 3;
                    intStack[pos2] = intStack[85];
                    return 0;
                }
            case 175:
                {
                    int[] intStack = this.intStack;
                    intStack[this.stackTop++] = intStack[86];
                    return 0;
                }
            case 176:
                {
                    int[] intStack = this.intStack;
                    intStack[this.stackTop++] = intStack[84];
                    return 0;
                }
            // Pushes object register 87 and then int 447.
            case 177:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[87];
                    int[] intStack = this.intStack;
                    this.stackTop = stackTop + 2;
                    intStack[pos] = 447;
                    return 0;
                }
            // Pops the top object into object register 84, independent of int register 84 used by
            // opcodes 170 and 176.
            case 178:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[84] = value;
                    return 0;
                }
            // [a, x] → [a + sign(x)] for a long x compared with 0L; [10, -3L] gives 9.
            case 179:
                {
                    long[] longStack = this.longStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    longStack[stackTop] = 0L;
                    this.stackTop = stackTop;
                    int[] intStack = this.intStack;
                    long left = longStack[stackTop - 1];
                    long right = longStack[stackTop];
                    intStack[stackTop - 1] = left < right ? -1 : left == right ? 0 : 1;
                    int pos = this.stackTop = stackTop - 1;
                    intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[pos];
                    return 0;
                }
            case 180:
                this.intStack[this.stackTop++] = 179;
                return 0;
            case 181:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[84];
                    return 0;
                }
            // Pops an int into int register 85, which opcodes 174 and 189 read back.
            case 182:
                {
                    int pos = --this.stackTop;
                    int[] intStack = this.intStack;
                    intStack[85] = intStack[pos];
                    return 0;
                }
            case 183:
                this.intStack[this.stackTop++] = 30;
                return 0;
            // Moves the top object into register 86 and puts object register 84 in its place.
            case 184:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[86] = value;
                    this.stackTop = stackTop;
                    objectStack[pos] = objectStack[84];
                    return 0;
                }
            // Pops an int into int register 87, which opcode 187 pushes back.
            case 185:
                {
                    int pos = --this.stackTop;
                    int[] intStack = this.intStack;
                    intStack[87] = intStack[pos];
                    return 0;
                }
            // Saves the top int in int register 88, then writes null objects at that depth and the
            // next, so one int entry becomes two object entries and depth grows by one.
            case 186:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[88] = intStack[pos];
                    Object[] objectStack = this.objectStack;
                    this.stackTop = stackTop;
                    objectStack[pos] = null;
                    this.stackTop = stackTop + 1;
                    objectStack[stackTop] = null;
                    return 0;
                }
            // Pushes a null object and then int register 87.
            case 187:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = null;
                    int[] intStack = this.intStack;
                    this.stackTop = stackTop + 2;
                    intStack[pos] = intStack[87];
                    return 0;
                }
            case 188:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[86];
                    return 0;
                }
            case 189:
                {
                    int[] intStack = this.intStack;
                    intStack[this.stackTop++] = intStack[85];
                    return 0;
                }
            case 190:
                {
                    int[] intStack = this.intStack;
                    intStack[this.stackTop++] = intStack[88];
                    return 0;
                }
            // Pushes two null objects and then int 3135.
            case 191:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = null;
                    int pos2 = this.stackTop = stackTop + 2;
                    objectStack[pos] = null;
                    int[] intStack = this.intStack;
                    this.stackTop = stackTop + 3;
                    intStack[pos2] = 3135;
                    return 0;
                }
            // Copies the top object into register 85 without changing depth.
            case 192:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[stackTop - 1];
                    this.stackTop = stackTop;
                    Object value = objectStack[stackTop];
                    objectStack[stackTop] = null;
                    objectStack[85] = value;
                    return 0;
                }
            case 193:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[85];
                    return 0;
                }
            // Copies the top object into register 86 without changing depth.
            case 194:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[stackTop - 1];
                    this.stackTop = stackTop;
                    Object value = objectStack[stackTop];
                    objectStack[stackTop] = null;
                    objectStack[86] = value;
                    return 0;
                }
            // Moves the top object into register 85 and replaces it with int 3.
            case 195:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[85] = value;
                    int[] intStack = this.intStack;
                    this.stackTop = stackTop;
                    intStack[pos] = 3;
                    return 0;
                }
            case 196:
                this.intStack[this.stackTop++] = 182;
                return 0;
            case 197:
                this.intStack[this.stackTop++] = 7208;
                return 0;
            // Narrows the top long to int in place, keeping the low 32 bits: 0x1_0000_0005L
            // becomes 5 and 0xFFFFFFFFL becomes -1.
            case 198:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    intStack[stackTop - 1] = (int) this.longStack[stackTop - 1];
                    return 0;
                }
            // Pushes object register 84 twice; the second push copies the slot just written.
            case 199:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[84];
                    this.stackTop = stackTop + 2;
                    objectStack[pos] = objectStack[stackTop];
                    return 0;
                }
            // Pushes null and then object register 84 twice, the third write copying from the slot
            // just filled; three slots in all.
            case 200:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = null;
                    int pos2 = this.stackTop = stackTop + 2;
                    objectStack[pos] = objectStack[84];
                    this.stackTop = stackTop + 3;
                    objectStack[pos2] = objectStack[stackTop + 1];
                    return 0;
                }
            // Pushes object register 85 twice.
            case 201:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[85];
                    this.stackTop = stackTop + 2;
                    objectStack[pos] = objectStack[stackTop];
                    return 0;
                }
            // Pushes two null objects and then object register 85.
            case 202:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = null;
                    int pos2 = this.stackTop = stackTop + 2;
                    objectStack[pos] = null;
                    this.stackTop = stackTop + 3;
                    objectStack[pos2] = objectStack[85];
                    return 0;
                }
            // Pushes a null object, int 3527 and another null object at three depths.
            case 203:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = null;
                    int[] intStack = this.intStack;
                    int pos2 = this.stackTop = stackTop + 2;
                    intStack[pos] = 3527;
                    this.stackTop = stackTop + 3;
                    objectStack[pos2] = null;
                    return 0;
                }
            // Moves the top object into register 84 and puts register 80 in its place.
            case 204:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[84] = value;
                    this.stackTop = stackTop;
                    objectStack[pos] = objectStack[80];
                    return 0;
                }
            // [a, b] → [a + b, 88], reusing b's slot for the constant.
            case 205:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[pos];
                    this.stackTop = stackTop;
                    intStack[pos] = 88;
                    return 0;
                }
            case 206:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 1;
                    Object[] objectStack = this.objectStack;
                    objectStack[stackTop] = new char[intStack[stackTop]];
                    this.stackTop = stackTop + 2;
                    objectStack[pos] = objectStack[stackTop];
                    return 0;
                }
            // [o] → [0, 34] with o saved in object register 83, a net growth of one; run right
            // after opcode 206, this leaves [array, 0, 34] with the array in register 83.
            case 207:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[83] = value;
                    int[] intStack = this.intStack;
                    this.stackTop = stackTop;
                    intStack[pos] = 0;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 34;
                    return 0;
                }
            // [arr, i, v] → [register 83]: stores (char) v at arr[i], pops all three, then writes
            // register 83 into arr's old slot, a net drop of two. arr must be a char[] or the cast
            // throws ClassCastException, and i out of range throws ArrayIndexOutOfBoundsException.
            // After 206 and 207, this stores char 34 at index 0 and leaves the array on the stack.
            case 208:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 3;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    char[] chars = (char[]) value;
                    int[] intStack = this.intStack;
                    // The int is cut to its low 16 bits on the way in, so 65601 stores as char 65.
                    chars[intStack[stackTop - 2]] = (char) intStack[stackTop - 1];
                    this.stackTop = stackTop - 2;
                    objectStack[pos] = objectStack[83];
                    return 0;
                }
            // Pops the top object into register 82, which opcode 351 pushes back.
            case 209:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[82] = value;
                    return 0;
                }
            // Pops an int into int register 83, which opcode 352 pushes back.
            case 210:
                {
                    int pos = --this.stackTop;
                    int[] intStack = this.intStack;
                    intStack[83] = intStack[pos];
                    return 0;
                }
            // Pops the top object into register 85.
            case 211:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[85] = value;
                    return 0;
                }
            // Nulls the top object, then pops that same slot into register 85, so register 85 ends
            // up null and the stack loses one entry; the object that was on top is dropped.
            case 212:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    objectStack[pos] = null;
                    this.stackTop = stackTop;
                    objectStack[pos] = null;
                    int pos2 = stackTop - 1;
                    this.stackTop = pos2;
                    Object value = objectStack[pos2];
                    objectStack[pos2] = null;
                    objectStack[85] = value;
                    return 0;
                }
            // Copies object register 85 into register 84 by pushing and popping it, leaving the
            // stack unchanged.
            case 213:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[85];
                    this.stackTop = stackTop;
                    Object value = objectStack[stackTop];
                    objectStack[stackTop] = null;
                    objectStack[84] = value;
                    return 0;
                }
            // Pops the top object into register 89, read back by opcodes such as 218, 219, 238 and
            // 324.
            case 214:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[89] = value;
                    return 0;
                }
            // Pops the top object into register 91, read back by opcodes such as 216, 239 and 325.
            case 215:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[91] = value;
                    return 0;
                }
            case 216:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[91];
                    return 0;
                }
            // Pops the top object into register 93, read back by opcodes 218, 251 and 325.
            case 217:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[93] = value;
                    return 0;
                }
            // Pushes object register 89 and then object register 93.
            case 218:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[89];
                    this.stackTop = stackTop + 2;
                    objectStack[pos] = objectStack[93];
                    return 0;
                }
            case 219:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[89];
                    return 0;
                }
            // Copies the top object into register 90 without changing depth.
            case 220:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[stackTop - 1];
                    this.stackTop = stackTop;
                    Object value = objectStack[stackTop];
                    objectStack[stackTop] = null;
                    objectStack[90] = value;
                    return 0;
                }
            // Pops an int; condition becomes 1 for zero and 0 for any other value.
            case 221:
                {
                    int pos = --this.stackTop;
                    condition = this.intStack[pos] != 0 ? 0 : 1;
                    return 0;
                }
            case 222:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[90];
                    return 0;
                }
            case 223:
                this.intStack[this.stackTop++] = 58;
                return 0;
            // Pushes int 0, int 0 and int 6.
            case 224:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 0;
                    int pos2 = this.stackTop = stackTop + 2;
                    intStack[pos] = 0;
                    this.stackTop = stackTop + 3;
                    intStack[pos2] = 6;
                    return 0;
                }
            // Pops an int; condition becomes 1 for a negative value and 0 for zero or positive.
            case 225:
                {
                    int pos = --this.stackTop;
                    condition = this.intStack[pos] >= 0 ? 0 : 1;
                    return 0;
                }
            // Pops the top object into register 86.
            case 226:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[86] = value;
                    return 0;
                }
            // Like opcode 212 but for register 86: the top is nulled and then popped into the
            // register, so register 86 ends up null and depth drops by one.
            case 227:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    objectStack[pos] = null;
                    this.stackTop = stackTop;
                    objectStack[pos] = null;
                    int pos2 = stackTop - 1;
                    this.stackTop = pos2;
                    Object value = objectStack[pos2];
                    objectStack[pos2] = null;
                    objectStack[86] = value;
                    return 0;
                }
            // Moves the top object into register 85 and puts register 58, the first constructor
            // argument, in its place.
            case 228:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[85] = value;
                    this.stackTop = stackTop;
                    objectStack[pos] = objectStack[58];
                    return 0;
                }
            // Pops the top object into register 88.
            case 229:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[88] = value;
                    return 0;
                }
            // Like opcode 212 but for register 88: register 88 ends up null and depth drops by
            // one.
            case 230:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    objectStack[pos] = null;
                    this.stackTop = stackTop;
                    objectStack[pos] = null;
                    int pos2 = stackTop - 1;
                    this.stackTop = pos2;
                    Object value = objectStack[pos2];
                    objectStack[pos2] = null;
                    objectStack[88] = value;
                    return 0;
                }
            // Copies object register 88 into register 87 by pushing and popping it, leaving the
            // stack unchanged.
            case 231:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[88];
                    this.stackTop = stackTop;
                    Object value = objectStack[stackTop];
                    objectStack[stackTop] = null;
                    objectStack[87] = value;
                    return 0;
                }
            case 232:
                this.intStack[this.stackTop++] = 185;
                return 0;
            case 233:
                this.intStack[this.stackTop++] = 3714;
                return 0;
            // [a, b] → [a + (byte) b]: b is cut to its low 8 bits and sign-extended before the
            // add, so [10, 200] gives 10 + (-56) = -46.
            case 234:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                    int pos = this.stackTop = stackTop - 1;
                    intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[pos];
                    return 0;
                }
            // Moves the top object into register 90 and replaces it with int 1.
            case 235:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[90] = value;
                    int[] intStack = this.intStack;
                    this.stackTop = stackTop;
                    intStack[pos] = 1;
                    return 0;
                }
            // Copies the top object into register 91 and then pushes int 0 above it.
            case 236:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[stackTop - 1];
                    this.stackTop = stackTop;
                    Object value = objectStack[stackTop];
                    objectStack[stackTop] = null;
                    objectStack[91] = value;
                    int[] intStack = this.intStack;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 0;
                    return 0;
                }
            // Pushes float register 64, saved by opcode 50.
            case 237:
                {
                    float[] floatStack = this.floatStack;
                    floatStack[this.stackTop++] = floatStack[64];
                    return 0;
                }
            // [arr, i, e] → [register 90, register 89]: stores e at arr[i], pops all three, then
            // writes two registers into the freed slots, a net drop of one. arr must be an
            // Object[] (ClassCastException otherwise), i must be in range, and e must suit the
            // array's runtime element type or ArrayStoreException is thrown.
            case 238:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 3;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    Object[] array = (Object[]) value;
                    int index = this.intStack[stackTop - 2];
                    Object element = objectStack[stackTop - 1];
                    objectStack[stackTop - 1] = null;
                    array[index] = element;
                    int pos2 = this.stackTop = stackTop - 2;
                    objectStack[pos] = objectStack[90];
                    this.stackTop = stackTop - 1;
                    objectStack[pos2] = objectStack[89];
                    return 0;
                }
            // Pushes object register 91 twice.
            case 239:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[91];
                    this.stackTop = stackTop + 2;
                    objectStack[pos] = objectStack[stackTop];
                    return 0;
                }
            // Replaces the top object, which must be an Object[], with its length as an int at the
            // same depth and nulls the object slot; a primitive array such as char[] fails the
            // cast with ClassCastException.
            case 240:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[stackTop - 1];
                    objectStack[stackTop - 1] = null;
                    intStack[stackTop - 1] = ((Object[]) value).length;
                    return 0;
                }
            // Moves the top object into register 72 and puts long register 74 at the same depth,
            // turning an object entry into a long entry.
            case 241:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[72] = value;
                    long[] longStack = this.longStack;
                    this.stackTop = stackTop;
                    longStack[pos] = longStack[74];
                    return 0;
                }
            // Pops the top object into register 90.
            case 242:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[90] = value;
                    return 0;
                }
            // Pushes int 8 and then long 0L at the next depth.
            case 243:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 8;
                    long[] longStack = this.longStack;
                    this.stackTop = stackTop + 2;
                    longStack[pos] = 0L;
                    return 0;
                }
            case 244:
                this.intStack[this.stackTop++] = 191;
                return 0;
            // [a, b, c] → [a + (b >> c), -1]: the shift and add consume two slots and -1 is
            // written into the next, a net drop of one; [1, 16, 2] gives [5, -1].
            case 245:
                {
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop - 1;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] >> intStack[pos];
                    int pos2 = stackTop - 2;
                    this.stackTop = pos2;
                    intStack[stackTop - 3] = intStack[stackTop - 3] + intStack[pos2];
                    this.stackTop = stackTop - 1;
                    intStack[pos2] = -1;
                    return 0;
                }
            // Pops the top object into register 64, read back by opcodes such as 251, 259 and 327.
            case 246:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[64] = value;
                    return 0;
                }
            // Copies the top object into register 74 and pushes int 0 above it.
            case 247:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[stackTop - 1];
                    this.stackTop = stackTop;
                    Object value = objectStack[stackTop];
                    objectStack[stackTop] = null;
                    objectStack[74] = value;
                    int[] intStack = this.intStack;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 0;
                    return 0;
                }
            // Converts the top long to double in place; longs beyond 2^53 may round, so
            // 9007199254740993L becomes 9007199254740992.0.
            case 248:
                {
                    double[] doubleStack = this.doubleStack;
                    int stackTop = this.stackTop;
                    doubleStack[stackTop - 1] = this.longStack[stackTop - 1];
                    return 0;
                }
            // [x, y] → [x / y] on doubles; 1.0 / 0.0 gives Infinity and 0.0 / 0.0 gives NaN, with
            // no exception.
            case 249:
                {
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop - 1;
                    double[] doubleStack = this.doubleStack;
                    doubleStack[stackTop - 2] = doubleStack[stackTop - 2] / doubleStack[pos];
                    return 0;
                }
            // Double read opcode: copies the double at readPointer into doubleResult and advances
            // readPointer.
            case 250:
                doubleResult = this.doubleStack[this.readPointer++];
                return 0;
            // Stores e at arr[i] under the same rules as opcode 238, then leaves [register 64,
            // register 93], a net drop of one.
            case 251:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 3;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    Object[] array = (Object[]) value;
                    int index = this.intStack[stackTop - 2];
                    Object element = objectStack[stackTop - 1];
                    objectStack[stackTop - 1] = null;
                    array[index] = element;
                    int pos2 = this.stackTop = stackTop - 2;
                    objectStack[pos] = objectStack[64];
                    this.stackTop = stackTop - 1;
                    objectStack[pos2] = objectStack[93];
                    return 0;
                }
            case 252:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[74];
                    return 0;
                }
            // Moves the top object into register 92 and replaces it with int 9.
            case 253:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[92] = value;
                    int[] intStack = this.intStack;
                    this.stackTop = stackTop;
                    intStack[pos] = 9;
                    return 0;
                }
            // [a, b] → [a - b, 0], reusing b's slot for the 0.
            case 254:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[pos];
                    this.stackTop = stackTop;
                    intStack[pos] = 0;
                    return 0;
                }
            // Pops the top object into register 74, read back by opcodes 252 and 259.
            case 255:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[74] = value;
                    return 0;
                }
            // Copies the top object into register 75 and pushes int 0 above it.
            case 256:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[stackTop - 1];
                    this.stackTop = stackTop;
                    Object value = objectStack[stackTop];
                    objectStack[stackTop] = null;
                    objectStack[75] = value;
                    int[] intStack = this.intStack;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 0;
                    return 0;
                }
            // Pushes object register 62.
            case 257:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[62];
                    return 0;
                }
            // [arr, i, e] → []: stores e at arr[i] and drops all three entries, with the same
            // cast, bounds and ArrayStoreException rules as opcode 238; the object slots of arr
            // and e are nulled.
            case 258:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 3;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    Object[] array = (Object[]) value;
                    int index = this.intStack[stackTop - 2];
                    Object element = objectStack[stackTop - 1];
                    objectStack[stackTop - 1] = null;
                    array[index] = element;
                    return 0;
                }
            // Pushes object registers 74, 64 and 75 in that order.
            case 259:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[74];
                    int pos2 = this.stackTop = stackTop + 2;
                    objectStack[pos] = objectStack[64];
                    this.stackTop = stackTop + 3;
                    objectStack[pos2] = objectStack[75];
                    return 0;
                }
            // [arr] → [arr, arr.length]: the array is duplicated, then the duplicate's object slot
            // is cleared and its int slot gets the length, so depth grows by one; arr must be an
            // Object[].
            case 260:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[stackTop - 1];
                    int[] intStack = this.intStack;
                    Object value = objectStack[stackTop];
                    objectStack[stackTop] = null;
                    intStack[stackTop] = ((Object[]) value).length;
                    return 0;
                }
            case 261:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[69];
                    return 0;
                }
            // Moves the top object into register 64 and puts register 69 in its place.
            case 262:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[64] = value;
                    this.stackTop = stackTop;
                    objectStack[pos] = objectStack[69];
                    return 0;
                }
            // Moves the top object into register 74 and puts register 61 in its place.
            case 263:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[74] = value;
                    this.stackTop = stackTop;
                    objectStack[pos] = objectStack[61];
                    return 0;
                }
            // Pops an int into int register 75, which opcode 328 pushes back.
            case 264:
                {
                    int pos = --this.stackTop;
                    int[] intStack = this.intStack;
                    intStack[75] = intStack[pos];
                    return 0;
                }
            // Pops the top object into register 69, read back by opcodes such as 261, 262 and 329.
            case 265:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[69] = value;
                    return 0;
                }
            case 266:
                this.intStack[this.stackTop++] = 9;
                return 0;
            // [a, b] → [a + b, 191, 0]: b's slot takes 191 and 0 is pushed above, a net growth of
            // one.
            case 267:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[pos];
                    this.stackTop = stackTop;
                    intStack[pos] = 191;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 0;
                    return 0;
                }
            // [a, b] → [(char)(a >> b)]; [-256, 4] gives -16, which becomes 65520.
            case 268:
                {
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop - 1;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] >> intStack[pos];
                    intStack[stackTop - 2] = (char) intStack[stackTop - 2];
                    return 0;
                }
            // Pops the top object into register 94, read back by opcodes 273 and 322.
            case 269:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[94] = value;
                    return 0;
                }
            // Moves the top object into register 95 and replaces it with int 1.
            case 270:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[95] = value;
                    int[] intStack = this.intStack;
                    this.stackTop = stackTop;
                    intStack[pos] = 1;
                    return 0;
                }
            // Copies the top object into register 96 and pushes int 0 above it.
            case 271:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[stackTop - 1];
                    this.stackTop = stackTop;
                    Object value = objectStack[stackTop];
                    objectStack[stackTop] = null;
                    objectStack[96] = value;
                    int[] intStack = this.intStack;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 0;
                    return 0;
                }
            // Stores e at arr[i] as in opcode 238, then writes register 95 into arr's old slot,
            // leaving [register 95], a net drop of two.
            case 272:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 3;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    Object[] array = (Object[]) value;
                    int index = this.intStack[stackTop - 2];
                    Object element = objectStack[stackTop - 1];
                    objectStack[stackTop - 1] = null;
                    array[index] = element;
                    this.stackTop = stackTop - 2;
                    objectStack[pos] = objectStack[95];
                    return 0;
                }
            // Pushes object register 94 and then register 96 twice, the third write copying the
            // slot just filled.
            case 273:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[94];
                    int pos2 = this.stackTop = stackTop + 2;
                    objectStack[pos] = objectStack[96];
                    this.stackTop = stackTop + 3;
                    objectStack[pos2] = objectStack[stackTop + 1];
                    return 0;
                }
            // [a, b] → [a - b, 199], reusing b's slot for the constant.
            case 274:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[pos];
                    this.stackTop = stackTop;
                    intStack[pos] = 199;
                    return 0;
                }
            case 275:
                this.intStack[this.stackTop++] = 41;
                return 0;
            // Pops the top object into register 95.
            case 276:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[95] = value;
                    return 0;
                }
            // Pops the top object into register 96.
            case 277:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[96] = value;
                    return 0;
                }
            case 278:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[67];
                    return 0;
                }
            // Saves the top int in int register 67 and replaces it with object register 59.
            case 279:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[67] = intStack[pos];
                    Object[] objectStack = this.objectStack;
                    this.stackTop = stackTop;
                    objectStack[pos] = objectStack[59];
                    return 0;
                }
            case 280:
                this.intStack[this.stackTop++] = 200;
                return 0;
            case 281:
                this.intStack[this.stackTop++] = 209;
                return 0;
            // [a, b] → [a - b, 1933], reusing b's slot for the constant.
            case 282:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[pos];
                    this.stackTop = stackTop;
                    intStack[pos] = 1933;
                    return 0;
                }
            // Pops the top object into register 59, replacing the second constructor argument for
            // later opcodes that push it, such as 1, 7 and 20.
            case 283:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[59] = value;
                    return 0;
                }
            // Pushes object register 60, saved by opcode 5.
            case 284:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[60];
                    return 0;
                }
            // Pops an int into int register 60, which opcode 333 pushes back.
            case 285:
                {
                    int pos = --this.stackTop;
                    int[] intStack = this.intStack;
                    intStack[60] = intStack[pos];
                    return 0;
                }
            // Pushes object register 58, the first constructor argument.
            case 286:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[58];
                    return 0;
                }
            case 287:
                {
                    int pos = --this.stackTop;
                    int[] intStack = this.intStack;
                    intStack[97] = intStack[pos];
                    return 0;
                }
            // Saves the top float in float register 98 and replaces it with object register 66.
            case 288:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    float[] floatStack = this.floatStack;
                    floatStack[98] = floatStack[pos];
                    Object[] objectStack = this.objectStack;
                    this.stackTop = stackTop;
                    objectStack[pos] = objectStack[66];
                    return 0;
                }
            // Pops an int into int register 99; opcode 334 pushes it together with int register
            // 100.
            case 289:
                {
                    int pos = --this.stackTop;
                    int[] intStack = this.intStack;
                    intStack[99] = intStack[pos];
                    return 0;
                }
            case 290:
                {
                    int pos = --this.stackTop;
                    int[] intStack = this.intStack;
                    intStack[100] = intStack[pos];
                    return 0;
                }
            case 291:
                this.intStack[this.stackTop++] = 120;
                return 0;
            // Pops the top object into register 101, which opcode 334 pushes back.
            case 292:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[101] = value;
                    return 0;
                }
            case 293:
                {
                    int pos = --this.stackTop;
                    int[] intStack = this.intStack;
                    intStack[66] = intStack[pos];
                    return 0;
                }
            case 294:
                this.intStack[this.stackTop++] = 218;
                return 0;
            // Pushes int 0 and then int 2.
            case 295:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 0;
                    this.stackTop = stackTop + 2;
                    intStack[pos] = 2;
                    return 0;
                }
            // Pushes three int zeros.
            case 296:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 0;
                    int pos2 = this.stackTop = stackTop + 2;
                    intStack[pos] = 0;
                    this.stackTop = stackTop + 3;
                    intStack[pos2] = 0;
                    return 0;
                }
            // [a, b] → [a - b, 225], reusing b's slot for the constant.
            case 297:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[pos];
                    this.stackTop = stackTop;
                    intStack[pos] = 225;
                    return 0;
                }
            // Pushes int 2 and then a null object.
            case 298:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 2;
                    Object[] objectStack = this.objectStack;
                    this.stackTop = stackTop + 2;
                    objectStack[pos] = null;
                    return 0;
                }
            case 299:
                {
                    int pos = --this.stackTop;
                    int[] intStack = this.intStack;
                    intStack[102] = intStack[pos];
                    return 0;
                }
            case 300:
                this.intStack[this.stackTop++] = 192;
                return 0;
            // [a, b] → [a - b, 1], reusing b's slot for the constant.
            case 301:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[pos];
                    this.stackTop = stackTop;
                    intStack[pos] = 1;
                    return 0;
                }
            // [a, x] → [a - sign(x)] for a long x compared with 0L; [10, -3L] gives 11.
            case 302:
                {
                    long[] longStack = this.longStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    longStack[stackTop] = 0L;
                    this.stackTop = stackTop;
                    int[] intStack = this.intStack;
                    long left = longStack[stackTop - 1];
                    long right = longStack[stackTop];
                    intStack[stackTop - 1] = left < right ? -1 : left == right ? 0 : 1;
                    int pos = this.stackTop = stackTop - 1;
                    intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[pos];
                    return 0;
                }
            // Pops the top object into register 103, read back by opcodes such as 307, 337 and
            // 338.
            case 303:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[103] = value;
                    return 0;
                }
            // Pops the top object into register 104, read back by opcodes such as 307, 320 and
            // 321.
            case 304:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[104] = value;
                    return 0;
                }
            // Copies the top object into register 105 without changing depth.
            case 305:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[stackTop - 1];
                    this.stackTop = stackTop;
                    Object value = objectStack[stackTop];
                    objectStack[stackTop] = null;
                    objectStack[105] = value;
                    return 0;
                }
            // Pushes int 0 and then object register 62.
            case 306:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 0;
                    Object[] objectStack = this.objectStack;
                    this.stackTop = stackTop + 2;
                    objectStack[pos] = objectStack[62];
                    return 0;
                }
            // Stores e at arr[i] as in opcode 238, then leaves [register 104, register 103], a net
            // drop of one.
            case 307:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 3;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    Object[] array = (Object[]) value;
                    int index = this.intStack[stackTop - 2];
                    Object element = objectStack[stackTop - 1];
                    objectStack[stackTop - 1] = null;
                    array[index] = element;
                    int pos2 = this.stackTop = stackTop - 2;
                    objectStack[pos] = objectStack[104];
                    this.stackTop = stackTop - 1;
                    objectStack[pos2] = objectStack[103];
                    return 0;
                }
            // Pushes object register 105 twice and replaces the second copy with its length as an
            // int, giving [a, a.length] and growing depth by two; register 105 must hold an
            // Object[].
            case 308:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[105];
                    this.stackTop = stackTop + 2;
                    objectStack[pos] = objectStack[stackTop];
                    int[] intStack = this.intStack;
                    Object value = objectStack[stackTop + 1];
                    objectStack[stackTop + 1] = null;
                    intStack[stackTop + 1] = ((Object[]) value).length;
                    return 0;
                }
            // Pops the top object into register 62, read back by opcodes such as 257, 306 and 337.
            case 309:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[62] = value;
                    return 0;
                }
            case 310:
                {
                    int pos = --this.stackTop;
                    int[] intStack = this.intStack;
                    intStack[105] = intStack[pos];
                    return 0;
                }
            // Opcodes 311 to 317 each pop the top object into one of registers 106 to 112, and
            // opcodes 339 to 348 push those registers back singly or in pairs.
            case 311:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[106] = value;
                    return 0;
                }
            case 312:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[107] = value;
                    return 0;
                }
            case 313:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[108] = value;
                    return 0;
                }
            case 314:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[109] = value;
                    return 0;
                }
            case 315:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[110] = value;
                    return 0;
                }
            case 316:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[111] = value;
                    return 0;
                }
            case 317:
                {
                    int pos = this.stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[112] = value;
                    return 0;
                }
            // Moves the top object into register 113 and puts register 80 in its place; opcodes
            // 348 and 349 push register 113.
            case 318:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[113] = value;
                    this.stackTop = stackTop;
                    objectStack[pos] = objectStack[80];
                    return 0;
                }
            case 319:
                this.intStack[this.stackTop++] = 229;
                return 0;
            // Pushes object register 104.
            case 320:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[104];
                    return 0;
                }
            // Pushes object register 104 and then register 90.
            case 321:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[104];
                    this.stackTop = stackTop + 2;
                    objectStack[pos] = objectStack[90];
                    return 0;
                }
            case 322:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[94];
                    return 0;
                }
            case 323:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[88];
                    int pos2 = this.stackTop = stackTop + 2;
                    objectStack[pos] = objectStack[72];
                    float[] floatStack = this.floatStack;
                    this.stackTop = stackTop + 3;
                    floatStack[pos2] = floatStack[65];
                    return 0;
                }
            // Pushes object registers 88 and 72 and then float register 65, three depths across
            // two arrays.
            case 324:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[89];
                    int[] intStack = this.intStack;
                    int pos2 = this.stackTop = stackTop + 2;
                    intStack[pos] = intStack[63];
                    this.stackTop = stackTop + 3;
                    objectStack[pos2] = objectStack[68];
                    return 0;
                }
            // Pushes object registers 91, 92 and 93 in that order.
            case 325:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[91];
                    int pos2 = this.stackTop = stackTop + 2;
                    objectStack[pos] = objectStack[92];
                    this.stackTop = stackTop + 3;
                    objectStack[pos2] = objectStack[93];
                    return 0;
                }
            case 326:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[70];
                    return 0;
                }
            case 327:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[64];
                    return 0;
                }
            case 328:
                {
                    int[] intStack = this.intStack;
                    intStack[this.stackTop++] = intStack[75];
                    return 0;
                }
            case 329:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[69];
                    this.stackTop = stackTop + 2;
                    objectStack[pos] = objectStack[61];
                    return 0;
                }
            case 330:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[95];
                    return 0;
                }
            case 331:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[96];
                    return 0;
                }
            case 332:
                {
                    int[] intStack = this.intStack;
                    intStack[this.stackTop++] = intStack[67];
                    return 0;
                }
            // Pushes int registers 60 and 97 and then float register 98 at three consecutive
            // depths.
            case 333:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = intStack[60];
                    int pos2 = this.stackTop = stackTop + 2;
                    intStack[pos] = intStack[97];
                    float[] floatStack = this.floatStack;
                    this.stackTop = stackTop + 3;
                    floatStack[pos2] = floatStack[98];
                    return 0;
                }
            // Pushes int registers 99 and 100 and then object register 101.
            case 334:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = intStack[99];
                    int pos2 = this.stackTop = stackTop + 2;
                    intStack[pos] = intStack[100];
                    Object[] objectStack = this.objectStack;
                    this.stackTop = stackTop + 3;
                    objectStack[pos2] = objectStack[101];
                    return 0;
                }
            case 335:
                {
                    int[] intStack = this.intStack;
                    intStack[this.stackTop++] = intStack[66];
                    return 0;
                }
            case 336:
                {
                    int[] intStack = this.intStack;
                    intStack[this.stackTop++] = intStack[102];
                    return 0;
                }
            case 337:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[62];
                    this.stackTop = stackTop + 2;
                    objectStack[pos] = objectStack[103];
                    return 0;
                }
            // Pushes object register 103, int register 105 and object register 71.
            case 338:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[103];
                    int[] intStack = this.intStack;
                    int pos2 = this.stackTop = stackTop + 2;
                    intStack[pos] = intStack[105];
                    this.stackTop = stackTop + 3;
                    objectStack[pos2] = objectStack[71];
                    return 0;
                }
            case 339:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[106];
                    return 0;
                }
            case 340:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[107];
                    return 0;
                }
            case 341:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[107];
                    this.stackTop = stackTop + 2;
                    objectStack[pos] = objectStack[108];
                    return 0;
                }
            case 342:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[108];
                    this.stackTop = stackTop + 2;
                    objectStack[pos] = objectStack[109];
                    return 0;
                }
            case 343:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[109];
                    return 0;
                }
            case 344:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[110];
                    return 0;
                }
            case 345:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[110];
                    this.stackTop = stackTop + 2;
                    objectStack[pos] = objectStack[111];
                    return 0;
                }
            case 346:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[111];
                    return 0;
                }
            case 347:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[112];
                    return 0;
                }
            case 348:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[112];
                    this.stackTop = stackTop + 2;
                    objectStack[pos] = objectStack[113];
                    return 0;
                }
            // Pushes object registers 113, 73 and 76 in that order.
            case 349:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[113];
                    int pos2 = this.stackTop = stackTop + 2;
                    objectStack[pos] = objectStack[73];
                    this.stackTop = stackTop + 3;
                    objectStack[pos2] = objectStack[76];
                    return 0;
                }
            // Pushes object register 77 and then register 81.
            case 350:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[77];
                    this.stackTop = stackTop + 2;
                    objectStack[pos] = objectStack[81];
                    return 0;
                }
            case 351:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[82];
                    return 0;
                }
            case 352:
                {
                    int[] intStack = this.intStack;
                    intStack[this.stackTop++] = intStack[83];
                    return 0;
                }
            // Pushes object register 87 and then register 78.
            case 353:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[87];
                    this.stackTop = stackTop + 2;
                    objectStack[pos] = objectStack[78];
                    return 0;
                }
            // Pushes object register 79 and then object register 84.
            case 354:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[79];
                    this.stackTop = stackTop + 2;
                    objectStack[pos] = objectStack[84];
                    return 0;
                }
            case 355:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[80];
                    return 0;
                }
            case 356:
                {
                    // clear the object stack and restart it with the argument
                    for (int pos = this.stackTop - 1; pos >= 0; pos--) {
                        this.objectStack[pos] = null;
                    }
                    Object[] objectStack = this.objectStack;
                    // Only slots below the old stackTop are cleared, so registers at 58 and above
                    // keep their values and primitive slots are untouched; with stackTop 0 the
                    // loop does nothing. Afterwards the stack holds exactly one entry, the
                    // argument, at slot 0.
                    this.stackTop = 1;
                    objectStack[0] = argument;
                    return 0;
                }
            // Pushes int 2 twice.
            case 357:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 2;
                    this.stackTop = stackTop + 2;
                    intStack[pos] = 2;
                    return 0;
                }
            // [a, b] → [a % b]; the sign follows a, so -7 % 2 is -1, and b = 0 throws
            // ArithmeticException.
            case 358:
                {
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop - 1;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[pos];
                    return 0;
                }
            // Changes nothing and leaves through break, reaching the final return 0 like a handled
            // opcode.
            case 359:
                break;
            // [a] → [a + 83], using the free slot as a temporary and leaving through break rather
            // than return; 17 becomes 100.
            case 360:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 83;
                    this.stackTop = stackTop;
                    intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                    break;
                }
            // [a] → [a, a, 128]: duplicates the top int and pushes 128 above it, growing depth by
            // two.
            case 361:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = intStack[stackTop - 1];
                    this.stackTop = stackTop + 2;
                    intStack[pos] = 128;
                    return 0;
                }
            // Pushes int 53 and then int 0.
            case 362:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 53;
                    this.stackTop = stackTop + 2;
                    intStack[pos] = 0;
                    return 0;
                }
            // [x, y] → [cmp(x, y)] on doubles, written as an int in the lower slot; a NaN operand
            // gives -1.
            case 363:
                {
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop - 1;
                    int[] intStack = this.intStack;
                    double[] doubleStack = this.doubleStack;
                    double left = doubleStack[stackTop - 2];
                    double right = doubleStack[pos];
                    intStack[stackTop - 2] = left > right ? 1 : left == right ? 0 : -1;
                    return 0;
                }
            case 364:
                this.intStack[this.stackTop++] = 236;
                return 0;
            // Copies the top object into register 61, keeps it on the stack, and pushes int 8192;
            // the same shape as opcode 111 with register 61 in place of 77.
            case 365:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[61] = value;
                    this.stackTop = stackTop;
                    objectStack[pos] = value;
                    int[] intStack = this.intStack;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 8192;
                    return 0;
                }
            // Copies the top object into register 61 without changing depth.
            case 366:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[stackTop - 1];
                    this.stackTop = stackTop;
                    Object value = objectStack[stackTop];
                    objectStack[stackTop] = null;
                    objectStack[61] = value;
                    return 0;
                }
            // Replaces the top object with int 0, nulling the object slot and keeping depth.
            case 367:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    this.objectStack[pos] = null;
                    int[] intStack = this.intStack;
                    this.stackTop = stackTop;
                    intStack[pos] = 0;
                    return 0;
                }
            // Pops an int into int register 61, independent of object register 61; opcode 369
            // pushes it back.
            case 368:
                {
                    int pos = --this.stackTop;
                    int[] intStack = this.intStack;
                    intStack[61] = intStack[pos];
                    return 0;
                }
            case 369:
                {
                    int[] intStack = this.intStack;
                    intStack[this.stackTop++] = intStack[61];
                    return 0;
                }
            // The top object is copied into register 61 and then popped into register 59, so both
            // registers end up with the same reference and depth drops by one.
            case 370:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[stackTop - 1];
                    this.stackTop = stackTop;
                    Object value = objectStack[stackTop];
                    objectStack[stackTop] = null;
                    objectStack[61] = value;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    Object element = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[59] = element;
                    return 0;
                }
            // [a] → [a / 1000] with truncation toward zero: 2500 becomes 2 and -2500 becomes -2.
            case 371:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 1000;
                    this.stackTop = stackTop;
                    intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                    return 0;
                }
            // Pops an int into int register 59, which opcode 374 pushes back.
            case 372:
                {
                    int pos = --this.stackTop;
                    int[] intStack = this.intStack;
                    intStack[59] = intStack[pos];
                    return 0;
                }
            // Sets int register 59 to 0: the 0 is written at the free slot, stackTop is restored
            // and the register copies it, so depth is unchanged.
            case 373:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 0;
                    this.stackTop = stackTop;
                    intStack[59] = intStack[stackTop];
                    return 0;
                }
            // Pushes int register 59, set by opcode 372 or 373.
            case 374:
                {
                    int[] intStack = this.intStack;
                    intStack[this.stackTop++] = intStack[59];
                    return 0;
                }
            // Copies the top int into condition without popping it.
            case 375:
                condition = this.intStack[this.stackTop - 1];
                return 0;
            // [a, b] → []: computes a % b into a's int slot, then lowers stackTop by two and nulls
            // the object slot at a's depth, so the remainder sits just above the new top; b = 0
            // still throws ArithmeticException.
            case 376:
                {
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop - 1;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] % intStack[pos];
                    int pos2 = this.stackTop = stackTop - 2;
                    this.objectStack[pos2] = null;
                    return 0;
                }
            // Net push of 0: int 2 is pushed twice, the pointer drops back by one and the lower
            // slot becomes 2 % 2 = 0, leaving depth one higher than before.
            case 377:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 2;
                    this.stackTop = stackTop + 2;
                    intStack[pos] = 2;
                    int pos2 = this.stackTop = stackTop + 1;
                    intStack[stackTop] %= intStack[pos2];
                    return 0;
                }
            case 378:
                this.intStack[this.stackTop++] = 53;
                return 0;
            // [a, b] → [a + b, a + b]: the sum is written below and then copied into b's old slot,
            // keeping depth.
            case 379:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[pos];
                    this.stackTop = stackTop;
                    intStack[pos] = intStack[stackTop - 2];
                    return 0;
                }
            case 380:
                this.intStack[this.stackTop++] = 128;
                return 0;
            case 381:
                this.intStack[this.stackTop++] = 17;
                return 0;
            // [a] → [a, a % 128]: the top is duplicated, 128 is written as a temporary divisor,
            // and the copy takes the remainder, whose sign follows a: -130 gives -2 and 300 gives
            // 44.
            case 382:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = intStack[stackTop - 1];
                    this.stackTop = stackTop + 2;
                    intStack[pos] = 128;
                    int pos2 = this.stackTop = stackTop + 1;
                    intStack[stackTop] %= intStack[pos2];
                    return 0;
                }
            // [a] → [a % 2] using a temporary divisor; -3 gives -1 and 5 gives 1.
            case 383:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 2;
                    this.stackTop = stackTop;
                    intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                    return 0;
                }
            // [a] → [a >> 27275]; Java uses only the low five bits of an int shift count, and
            // 27275 & 31 is 11, so 4096 becomes 2.
            case 384:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 27275;
                    this.stackTop = stackTop;
                    intStack[stackTop - 1] = intStack[stackTop - 1] >> intStack[stackTop];
                    return 0;
                }
            case 385:
                this.intStack[this.stackTop++] = 19;
                return 0;
            case 386:
                this.intStack[this.stackTop++] = 26;
                return 0;
            case 387:
                this.intStack[this.stackTop++] = 76;
                return 0;
            // [a, b] → [a + b, 288], reusing b's slot for the constant.
            case 388:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[pos];
                    this.stackTop = stackTop;
                    intStack[pos] = 288;
                    return 0;
                }
            // [a] → [a + 20, 6]: 20 is written as a temporary addend, then 6 is written one slot
            // up as a real push, growing depth by one.
            case 389:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 20;
                    this.stackTop = stackTop;
                    intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 6;
                    return 0;
                }
            // [o1, o2] → [o1], with register 61 receiving o2 and register 63 receiving o1: after
            // the pop, o1 is copied into the freed slot and popped from there, so o1 stays on the
            // stack and both registers are filled; depth drops by one.
            case 390:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[61] = value;
                    this.stackTop = stackTop;
                    objectStack[pos] = objectStack[stackTop - 2];
                    int pos2 = stackTop - 1;
                    this.stackTop = pos2;
                    Object element = objectStack[pos2];
                    objectStack[pos2] = null;
                    objectStack[63] = element;
                    return 0;
                }
            // [a, b] → [a - b, register 62]: the difference goes to a's slot, and b's depth is
            // kept but now holds object register 62.
            case 391:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] - intStack[pos];
                    Object[] objectStack = this.objectStack;
                    this.stackTop = stackTop;
                    objectStack[pos] = objectStack[62];
                    return 0;
                }
            case 392:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[63];
                    return 0;
                }
            // Pushes object register 63 and then register 59.
            case 393:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[63];
                    this.stackTop = stackTop + 2;
                    objectStack[pos] = objectStack[59];
                    return 0;
                }
            // Moves the top object into register 62 and puts register 60 in its place.
            case 394:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[pos];
                    objectStack[pos] = null;
                    objectStack[62] = value;
                    this.stackTop = stackTop;
                    objectStack[pos] = objectStack[60];
                    return 0;
                }
            // [a] → [a + 69, a + 69]: 69 serves as a temporary addend, then the sum is duplicated
            // one slot up.
            case 395:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 69;
                    this.stackTop = stackTop;
                    intStack[stackTop - 1] = intStack[stackTop - 1] + intStack[stackTop];
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = intStack[stackTop - 1];
                    return 0;
                }
            // [a] → [a % 128] using a temporary divisor; -1 stays -1 and 200 gives 72.
            case 396:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 128;
                    this.stackTop = stackTop;
                    intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                    return 0;
                }
            case 397:
                this.intStack[this.stackTop++] = 35;
                return 0;
            // [x, y] → [x / y] on longs, truncating toward zero; y = 0L throws
            // ArithmeticException, and Long.MIN_VALUE / -1 wraps back to Long.MIN_VALUE.
            case 398:
                {
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop - 1;
                    long[] longStack = this.longStack;
                    longStack[stackTop - 2] = longStack[stackTop - 2] / longStack[pos];
                    return 0;
                }
            // Copies the top object into register 59 without changing depth, replacing the second
            // constructor argument for later opcodes.
            case 399:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[stackTop - 1];
                    this.stackTop = stackTop;
                    Object value = objectStack[stackTop];
                    objectStack[stackTop] = null;
                    objectStack[59] = value;
                    return 0;
                }
            // Pushes object register 59 and then int 1632.
            case 400:
                {
                    Object[] objectStack = this.objectStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    objectStack[stackTop] = objectStack[59];
                    int[] intStack = this.intStack;
                    this.stackTop = stackTop + 2;
                    intStack[pos] = 1632;
                    return 0;
                }
            // Opcodes 401 to 414 push fixed runs of int constants, in 402 and 407 ending with a
            // null object, at consecutive depths; each adds exactly as many slots as it writes.
            case 401:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 1633;
                    this.stackTop = stackTop + 2;
                    intStack[pos] = 49;
                    return 0;
                }
            case 402:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 0;
                    int pos2 = this.stackTop = stackTop + 2;
                    intStack[pos] = 4;
                    Object[] objectStack = this.objectStack;
                    this.stackTop = stackTop + 3;
                    objectStack[pos2] = null;
                    return 0;
                }
            case 403:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 1634;
                    this.stackTop = stackTop + 2;
                    intStack[pos] = 50;
                    return 0;
                }
            case 404:
                this.intStack[this.stackTop++] = 1635;
                return 0;
            case 405:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 51;
                    this.stackTop = stackTop + 2;
                    intStack[pos] = 0;
                    return 0;
                }
            case 406:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 1636;
                    this.stackTop = stackTop + 2;
                    intStack[pos] = 52;
                    return 0;
                }
            case 407:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 4;
                    Object[] objectStack = this.objectStack;
                    this.stackTop = stackTop + 2;
                    objectStack[pos] = null;
                    return 0;
                }
            case 408:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 1637;
                    int pos2 = this.stackTop = stackTop + 2;
                    intStack[pos] = 53;
                    this.stackTop = stackTop + 3;
                    intStack[pos2] = 0;
                    return 0;
                }
            case 409:
                this.intStack[this.stackTop++] = 1638;
                return 0;
            case 410:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 54;
                    int pos2 = this.stackTop = stackTop + 2;
                    intStack[pos] = 0;
                    this.stackTop = stackTop + 3;
                    intStack[pos2] = 4;
                    return 0;
                }
            case 411:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 1639;
                    this.stackTop = stackTop + 2;
                    intStack[pos] = 55;
                    return 0;
                }
            case 412:
                this.intStack[this.stackTop++] = 1640;
                return 0;
            case 413:
                this.intStack[this.stackTop++] = 56;
                return 0;
            case 414:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    int pos = this.stackTop = stackTop + 1;
                    intStack[stackTop] = 1641;
                    this.stackTop = stackTop + 2;
                    intStack[pos] = 57;
                    return 0;
                }
            // [a] → []: computes a % 2 in place and then pops it, nulling the object slot at that
            // depth; the remainder stays in the int array just above the new top.
            case 415:
                {
                    int[] intStack = this.intStack;
                    int stackTop = this.stackTop;
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 2;
                    this.stackTop = stackTop;
                    intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                    int pos = this.stackTop = stackTop - 1;
                    this.objectStack[pos] = null;
                    return 0;
                }
            case 416:
                this.intStack[this.stackTop++] = 97;
                return 0;
            case 417:
                this.intStack[this.stackTop++] = 49;
                return 0;
            // [a, b] → [a + b, a + b, 128]: the sum is written below, copied into b's slot, and
            // 128 is pushed, a net growth of one.
            case 418:
                {
                    int stackTop = this.stackTop;
                    int pos = stackTop - 1;
                    this.stackTop = pos;
                    int[] intStack = this.intStack;
                    intStack[stackTop - 2] = intStack[stackTop - 2] + intStack[pos];
                    this.stackTop = stackTop;
                    intStack[pos] = intStack[stackTop - 2];
                    this.stackTop = stackTop + 1;
                    intStack[stackTop] = 128;
                    return 0;
                }
            // Any opcode without a case is returned unchanged and leaves all state untouched; an
            // opcode of 0 also lands here and returns 0, which equals the value a handled opcode
            // returns.
            default:
                return opcode;
        }
        // Reached only by opcodes 359 and 360, which leave the switch through break; every other
        // handled case returns directly.
        return 0;
    }

    /**
     * Seeds object register 58 with the only argument and leaves register 59 null, so opcodes that
     * push register 59 push null until opcode 283, 370 or 399 stores into it. readPointer starts
     * at -1, so a read opcode run before opcode 3 indexes slot -1 and throws
     * ArrayIndexOutOfBoundsException.
     */
    public LocalizedMessageN21715(Object first) {
        objectStack[58] = first;
        stackTop = 0;
        readPointer = -1;
    }

    /**
     * Seeds registers 58 and 59 with the two arguments; opcode 286 pushes the first, and opcodes
     * such as 1, 7 and 126 push the second.
     */
    public LocalizedMessageN21715(Object first, Object second) {
        objectStack[58] = first;
        objectStack[59] = second;
        stackTop = 0;
        readPointer = -1;
    }
}
