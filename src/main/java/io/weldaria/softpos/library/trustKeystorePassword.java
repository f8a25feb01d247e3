package io.weldaria.softpos.library;

/**
 * A small stack machine. One stackTop index is shared by the int, long, float, double and object
 * arrays, so a push on any array moves the top for all of them. Every array has 8 slots, and a
 * push past slot 7 throws ArrayIndexOutOfBoundsException.
 */
public class trustKeystorePassword {
    public long longRegisterB;
    public long longRegisterA;
    public double doubleRegisterB;
    public int intOperand;
    public Object objectValue;
    public int intValue;
    public double doubleRegisterA;
    public float floatRegisterA;
    public float floatRegisterB;
    public Object objectOperand;
    private final int[] intStack = new int[8];
    private final long[] longStack = new long[8];
    private final float[] floatStack = new float[8];
    private final double[] doubleStack = new double[8];
    private final Object[] objectStack = new Object[8];
    private int stackTop;
    private int readIndex;

    public trustKeystorePassword(Object objectOperand,Object inputValue2) {
        // Object slots 5 to 7 hold the constructor arguments. A stack taller than 5 overwrites
        // them. With this constructor, slot 7 stays null until case 5 or case 27 fills it.
        objectStack[5] = objectOperand;
        objectStack[6] = inputValue2;
        stackTop = 0;
        // readIndex starts at -1, so case 3 or case 9 must come after case 2 sets a real index.
        readIndex = -1;
    }

    public trustKeystorePassword(Object objectOperand,Object inputValue2,Object inputValue3) {
        objectStack[5] = objectOperand;
        objectStack[6] = inputValue2;
        objectStack[7] = inputValue3;
        stackTop = 0;
        readIndex = -1;
    }

    // Runs one stack-machine opcode; returns 0 when handled, otherwise the opcode itself.
    public int execute(int jump) {
        int one = 1;
        switch (jump) {
            case 1:
                this.objectStack[this.stackTop++] = objectOperand;
                return 0;
            case 2:
                // Drops intOperand entries and points readIndex at the first dropped slot. For
                // example, with stackTop 4 and intOperand 3, both become 1.
                this.readIndex = this.stackTop -= intOperand;
                return 0;
            case 3:
                {
                    Object[] objectStack = this.objectStack;
                    int readIndex = this.readIndex;
                    // Reads forward from readIndex, clearing each slot as it goes, so each slot
                    // can be read only once.
                    this.readIndex = readIndex + 1;
                    Object value = objectStack[readIndex];
                    objectStack[readIndex] = null;
                    objectValue = value;
                    return 0;
                }
            case 4:
                this.intStack[this.stackTop++] = intOperand;
                return 0;
            case 5:
                {
                    int top = this.stackTop;
                    int index = top - 1;
                    // The old top goes to slot 7 and the top is replaced by slot 5. The height
                    // ends where it started.
                    this.stackTop = index;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[index];
                    objectStack[index] = null;
                    objectStack[7] = value;
                    this.stackTop = top;
                    objectStack[index] = objectStack[5];
                    return 0;
                }
            case 6:
                intValue = this.intStack[--this.stackTop];
                return 0;
            case 7:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[6];
                    return 0;
                }
            case 8:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[5];
                    return 0;
                }
            case 9:
                intValue = this.intStack[this.readIndex++];
                return 0;
            case 10:
                this.intStack[this.stackTop++] = 1;
                return 0;
            case 11:
                {
                    Object[] objectStack = this.objectStack;
                    objectStack[this.stackTop++] = objectStack[7];
                    return 0;
                }
            case 12:
                {
                    int top = this.stackTop;
                    int index = top - 2;
                    this.stackTop = index;
                    Object[] objectStack = this.objectStack;
                    Object first = objectStack[index];
                    objectStack[index] = null;
                    Object second = objectStack[top - 1];
                    objectStack[top - 1] = null;
                    // Compares references, not equals(), so two equal but distinct objects give 0.
                    intValue = first != second ? 0 : one;
                    return 0;
                }
            case 13:
                {
                    Object[] objectStack = this.objectStack;
                    int top = this.stackTop;
                    Object value = objectStack[top - 1];
                    // Clears the top slot without lowering stackTop, so the height stays the same.
                    objectStack[top - 1] = null;
                    objectValue = value;
                    return 0;
                }
            case 14:
                this.intStack[this.stackTop++] = 2;
                return 0;
            case 15:
                {
                    int[] intStack = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    intStack[top] = 2;
                    this.stackTop = top;
                    // Java % keeps the dividend's sign: 7 % 2 is 1, but -3 % 2 is -1. The pushed 2
                    // is consumed, so the height is unchanged.
                    intStack[top - 1] = intStack[top - 1] % intStack[top];
                    return 0;
                }
            case 16:
                {
                    int index = --this.stackTop;
                    this.objectStack[index] = null;
                    return 0;
                }
            case 17:
                {
                    int[] intStack = this.intStack;
                    int top = this.stackTop;
                    int next = this.stackTop = top + 1;
                    intStack[top] = 2;
                    this.stackTop = top + 2;
                    intStack[next] = 2;
                    return 0;
                }
            case 18:
                {
                    int top = this.stackTop;
                    int index = this.stackTop = top - 1;
                    int[] intStack = this.intStack;
                    // Pops the divisor and leaves the remainder in place. A zero divisor throws
                    // ArithmeticException.
                    intStack[top - 2] = intStack[top - 2] % intStack[index];
                    return 0;
                }
            case 19:
                {
                    int[] intStack = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    intStack[top] = 105;
                    this.stackTop = top;
                    // Adds 105 to the top int in place. The constant is pushed and consumed, so
                    // the height is unchanged.
                    intStack[top - 1] = intStack[top - 1] + intStack[top];
                    return 0;
                }
            case 20:
                {
                    int[] intStack = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    intStack[top] = intStack[top - 1];
                    return 0;
                }
            case 21:
                this.intStack[this.stackTop++] = 128;
                return 0;
            case 22:
                {
                    int index = --this.stackTop;
                    // Pops a value and sets intValue to 1 only when it was zero. Case 26 is the
                    // inverse.
                    intValue = this.intStack[index] != 0 ? 0 : one;
                    return 0;
                }
            case 23:
                {
                    int[] intStack = this.intStack;
                    int top = this.stackTop;
                    int next = this.stackTop = top + 1;
                    intStack[top] = 4;
                    this.stackTop = top + 2;
                    // Pushes 4 and then 3, so 3 ends on top.
                    intStack[next] = 3;
                    return 0;
                }
            case 24:
                {
                    int top = this.stackTop;
                    int index = this.stackTop = top - 1;
                    int[] intStack = this.intStack;
                    // Pops b and replaces a with a - b, where b was on top.
                    intStack[top - 2] = intStack[top - 2] - intStack[index];
                    return 0;
                }
            case 25:
                {
                    int[] intStack = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    intStack[top] = 115;
                    this.stackTop = top;
                    intStack[top - 1] = intStack[top - 1] + intStack[top];
                    // After adding 115, the sum is duplicated, so the height grows by one. Cases
                    // 36 and 42 do the same with 105 and 67.
                    this.stackTop = top + 1;
                    intStack[top] = intStack[top - 1];
                    return 0;
                }
            case 26:
                {
                    int index = --this.stackTop;
                    intValue = this.intStack[index] == 0 ? 0 : one;
                    return 0;
                }
            case 27:
                {
                    int index = this.stackTop - 1;
                    this.stackTop = index;
                    Object[] objectStack = this.objectStack;
                    Object value = objectStack[index];
                    objectStack[index] = null;
                    objectStack[7] = value;
                    return 0;
                }
            case 28:
                {
                    Object[] objectStack = this.objectStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    objectStack[top] = null;
                    int[] intStack = this.intStack;
                    Object value = objectStack[top];
                    objectStack[top] = null;
                    intStack[top] = ((int[]) value).length;
                    return 0;
                }
            case 29:
                this.intStack[this.stackTop++] = 56;
                return 0;
            case 30:
                this.intStack[this.stackTop++] = 51;
                return 0;
            case 31:
                this.intStack[this.stackTop++] = 0;
                return 0;
            case 32:
                {
                    // Clears every object slot below stackTop, including slots 5 to 7 when the
                    // stack reached them. It then leaves a single entry holding objectOperand.
                    for (int index = this.stackTop - 1; index >= 0; index--) {
                        this.objectStack[index] = null;
                    }
                    Object[] objectStack = this.objectStack;
                    this.stackTop = 1;
                    objectStack[0] = objectOperand;
                    return 0;
                }
            case 33:
                break;
            case 34:
                {
                    int[] intStack = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    intStack[top] = 117;
                    this.stackTop = top;
                    // This case breaks instead of returning, but still reaches the final return 0.
                    intStack[top - 1] = intStack[top - 1] + intStack[top];
                    break;
                }
            case 35:
                {
                    int[] intStack = this.intStack;
                    int top = this.stackTop;
                    int next = this.stackTop = top + 1;
                    intStack[top] = intStack[top - 1];
                    this.stackTop = top + 2;
                    // Duplicates the top int and then pushes 128 above the copy.
                    intStack[next] = 128;
                    return 0;
                }
            case 36:
                {
                    int[] intStack = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    intStack[top] = 105;
                    this.stackTop = top;
                    intStack[top - 1] = intStack[top - 1] + intStack[top];
                    this.stackTop = top + 1;
                    intStack[top] = intStack[top - 1];
                    return 0;
                }
            case 37:
                {
                    int[] intStack = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    intStack[top] = 128;
                    this.stackTop = top;
                    // Reduces the top int modulo 128: 300 becomes 44, and -5 stays -5.
                    intStack[top - 1] = intStack[top - 1] % intStack[top];
                    return 0;
                }
            case 38:
                {
                    Object[] objectStack = this.objectStack;
                    int top = this.stackTop;
                    int next = this.stackTop = top + 1;
                    // Pushes slot 6 and then slot 7. Case 40 pushes slots 5 and 6 in the same
                    // order.
                    objectStack[top] = objectStack[6];
                    this.stackTop = top + 2;
                    objectStack[next] = objectStack[7];
                    return 0;
                }
            case 39:
                this.objectStack[this.stackTop++] = null;
                return 0;
            case 40:
                {
                    Object[] objectStack = this.objectStack;
                    int top = this.stackTop;
                    int next = this.stackTop = top + 1;
                    objectStack[top] = objectStack[5];
                    this.stackTop = top + 2;
                    objectStack[next] = objectStack[6];
                    return 0;
                }
            case 41:
                {
                    int[] intStack = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    intStack[top] = 2;
                    this.stackTop = top;
                    intStack[top - 1] = intStack[top - 1] % intStack[top];
                    // After the modulo, this pops one level by nulling the object slot at the new
                    // top. The remainder stays in intStack, one slot above stackTop.
                    int index = this.stackTop = top - 1;
                    this.objectStack[index] = null;
                    return 0;
                }
            case 42:
                {
                    int[] intStack = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    intStack[top] = 67;
                    this.stackTop = top;
                    intStack[top - 1] = intStack[top - 1] + intStack[top];
                    this.stackTop = top + 1;
                    intStack[top] = intStack[top - 1];
                    return 0;
                }
            case 43:
                {
                    int[] intStack = this.intStack;
                    int top = this.stackTop;
                    this.stackTop = top + 1;
                    intStack[top] = 103;
                    this.stackTop = top;
                    intStack[top - 1] = intStack[top - 1] + intStack[top];
                    return 0;
                }
            case 44:
                this.intStack[this.stackTop++] = 15;
                return 0;
            case 45:
                this.intStack[this.stackTop++] = 72;
                return 0;
            default:
                return jump;
        }
        return 0;
    }
}
