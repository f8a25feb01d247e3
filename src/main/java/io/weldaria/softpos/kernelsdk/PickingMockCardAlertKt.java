/*
 * A small stack interpreter: each call to execute runs one opcode against parallel object and int
 * arrays (long, float and double arrays are also allocated), which all share one stackPointer, and
 * results leave through intResult and objectResult. The caller sets context and paramCount before
 * running opcodes that read them. Object slot 6 doubles as a register: the constructor seeds it,
 * 0x1 pushes it and 0x5 pops into it. Opcodes that read at basePointer (0x4, 0x7) index -1 and
 * throw unless 0x3 has run first.
 */
package io.weldaria.softpos.kernelsdk;

public class PickingMockCardAlertKt {
    /**
     * Index of the next free slot, shared by every typed array, so an int push also advances past
     * an object slot.
     */
    private int stackPointer;

    /**
     * Start of the parameter window: set by 0x3, then advanced by each 0x4 or 0x7 read so
     * parameters come out in push order.
     */
    private int basePointer;

    private final Object[] objectStack = new Object[7];

    private final int[] intStack = new int[7];

    private final long[] longStack = new long[7];

    private final float[] floatStack = new float[7];

    private final double[] doubleStack = new double[7];

    public Object context;

    public int intResult;

    public Object objectResult;

    public int paramCount;

    public long longRegister;

    public long pendingLong;

    public float floatRegister;

    public float pendingFloat;

    public double doubleRegister;

    public double pendingDouble;

    /**
     * Returns 0 when the opcode was handled here and returns the opcode unchanged for any other
     * value, so the caller can tell which opcodes it must handle itself.
     */
    public int execute(int instruction) {
        switch (instruction) {
            case (0x1) -> {
                objectStack[stackPointer++] = objectStack[6];
                return 0;
            }
            case (0x2) -> {
                objectStack[stackPointer++] = context;
                return 0;
            }
            case (0x3) -> {
                // Drops the top paramCount entries and marks where they began: with stackPointer 3
                // and paramCount 2, both pointers become 1, and slots 1 and 2 are then read
                // upward.
                basePointer = stackPointer -= paramCount;
                return 0;
            }
            case (0x4) -> {
                int index = basePointer++;
                objectResult = objectStack[index];
                // Nulling the slot after reading it releases the reference, so the window holds
                // nothing once consumed.
                objectStack[index] = null;
                return 0;
            }
            case (0x5) -> {
                Object value = objectStack[--stackPointer];
                objectStack[stackPointer] = null;
                objectStack[6] = value;
                return 0;
            }
            case (0x6) -> {
                intStack[stackPointer++] = 1;
                return 0;
            }
            case (0x7) -> {
                intResult = intStack[basePointer++];
                return 0;
            }
            case (0x8) -> {
                intStack[stackPointer++] = paramCount;
                return 0;
            }
            case (0x9) -> {
                intStack[stackPointer++] = 0x00;
                return 0;
            }
            case (0xa) -> {
                stackPointer -= 1;
                // Pops the top and subtracts it from the entry below: [5, 3] becomes [2].
                intStack[stackPointer - 1] = intStack[stackPointer - 1] - intStack[stackPointer];
                return 0;
            }
            case (0xb) -> {
                objectStack[--stackPointer] = null;
                return 0;
            }
            case (0xc) -> {
                objectResult = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                return 0;
            }
            case 0xD -> {
                intStack[stackPointer++] = 1;
                intStack[stackPointer++] = 0;
                return 0;
            }
            case (0xe) -> {
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                stackPointer -= 1;
                // Pushes 2 and 2, then reduces them to 2 % 2, so the net effect is one pushed 0.
                intStack[stackPointer - 1] %= intStack[stackPointer];
                return 0;
            }
            case (0xf) -> {
                return 0;
            }
            case (0x10) -> {
                intStack[stackPointer++] = 2;
                return 0;
            }
            case (0x11) -> {
                stackPointer -= 1;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                // After the int remainder the pointer drops again and the object slot at that
                // index is cleared, so the opcode shrinks the stack by two.
                --stackPointer;
                objectStack[stackPointer] = null;
                return 0;
            }
            case (0x12) -> {
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                return 0;
            }
            case (0x13) -> {
                stackPointer -= 1;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            }
            case (0x14) -> {
                intStack[stackPointer++] = 11;
                return 0;
            }
            case (0x15) -> {
                stackPointer -= 1;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                return 0;
            }
            case (0x16) -> {
                // Duplicates the top int, then pushes 128 above it: [x] becomes [x, x, 128].
                intStack[stackPointer] = intStack[stackPointer - 1];
                ++stackPointer;
                intStack[stackPointer++] = 128;
                return 0;
            }
            case (0x17) -> {
                // Writes 2 just above the top without advancing, so the top becomes its remainder
                // mod 2 in place: 7 becomes 1, and the depth is unchanged.
                intStack[stackPointer] = 2;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] % intStack[stackPointer];
                return 0;
            }
            case (0x18) -> {
                --stackPointer;
                // Pops the top and turns it into a flag, 0 for zero and 1 for any other value,
                // including negatives.
                intResult = intStack[stackPointer] == 0 ? 0 : 1;
                return 0;
            }
            case (0x19) -> {
                // Adds 41 to the top in place without a net push: 10 becomes 51.
                intStack[stackPointer] = 41;
                intStack[stackPointer - 1] = intStack[stackPointer - 1] + intStack[stackPointer];
                return 0;
            }
            case (0x1a) -> {
                intStack[stackPointer] = intStack[stackPointer - 1];
                ++stackPointer;
                return 0;
            }
            case (0x1b) -> {
                intStack[stackPointer++] = 128;
                return 0;
            }
            case (0x1c) -> {
                objectStack[stackPointer++] = null;
                return 0;
            }
            case (0x1d) -> {
                intResult = intStack[--stackPointer];
                return 0;
            }
            case (0x1e) -> {
                // Clear the object stack and leave only the context on it
                for (int i = stackPointer - 1; i >= 0; i--) {
                    objectStack[i] = null;
                }
                // Depth 1 leaves context in slot 0 as the only live entry; the int stack is left
                // as it was.
                stackPointer = 1;
                objectStack[0] = context;
                return 0;
            }
            default -> {
                return instruction;
            }
        }
    }
    
    public PickingMockCardAlertKt(Object input) {
        // Store initial argument
        objectStack[6] = input;
        stackPointer = 0;
        // Holds -1 until 0x3 sets a real window.
        basePointer = -1;
    }
}
