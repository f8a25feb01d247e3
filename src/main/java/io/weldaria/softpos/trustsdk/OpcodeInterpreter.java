/*
 * Runs a tiny stack program one opcode per call. The caller sets operands, feeds opcode numbers to
 * execute and reads results back through the public fields between calls. Each constructor seeds
 * object-stack slots 5, 6 and, in the three-argument form, 7, and starts with an empty stack.
 * Opcodes push constants or seeded objects, do int arithmetic on the top entries, or pop a value
 * into compareResult or objectRegister. The int and object stacks share one stackPointer, so an
 * int push and an object push use the same index.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack machine that executes one opcode at a time against fixed-size
 * int and object stacks.
 */
public class OpcodeInterpreter {
    /**
     * Set by the caller before execute; opcode 2 uses it as the number of slots to drop and opcode
     * 4 pushes it.
     */
    public int intOperand;
    public long longOperand;
    public double doubleOperand;
    public double doubleRegister;
    public long longRegister;
    public float floatRegister;
    /**
     * Written by opcodes 6, 9, 12, 21 and 25; each of them overwrites the previous value.
     */
    public int compareResult;
    public float floatOperand;
    /**
     * Receives the objects taken off the stack by opcodes 3 and 13.
     */
    public Object objectRegister;
    /**
     * Pushed by opcode 1 and placed at the bottom by opcode 30.
     */
    public Object inputObject;
    /**
     * Holds eight entries, so a push at index 8 throws ArrayIndexOutOfBoundsException.
     */
    private final int[] intStack = new int[8];
    private final long[] longStack = new long[8];
    private final float[] floatStack = new float[8];
    private final double[] doubleStack = new double[8];
    /**
     * Slots 5 to 7 also serve as fixed registers seeded by the constructors, so a stack deeper
     * than five entries overwrites them.
     */
    private final Object[] objectStack = new Object[8];
    /**
     * Index of the next free slot, shared by intStack and objectStack.
     */
    private int stackPointer;
    /**
     * Read position for opcodes 3 and 9. It starts at -1, so opcode 2 must run before either of
     * them or the read is out of range.
     */
    private int framePointer;

    /**
     * Executes a single opcode. Returns 0 when the opcode was handled,
     * otherwise the opcode itself.
     */
    public int execute(int opcode) {
        int sp;
        switch (opcode) {
            case 1:
                objectStack[stackPointer++] = inputObject;
                return 0;
            case 2:
                // Drops intOperand entries and points framePointer at the new top. For example,
                // stackPointer 4 and intOperand 2 leave both at 2. The dropped slots are not
                // cleared.
                framePointer = stackPointer -= intOperand;
                return 0;
            case 3:
                // Reads forward from framePointer and advances it, so repeated opcode 3 walks the
                // dropped slots in push order and empties each one.
                objectRegister = objectStack[framePointer];
                objectStack[framePointer++] = null;
                return 0;
            case 4:
                intStack[stackPointer++] = intOperand;
                return 0;
            case 5: {
                // Moves the top object into slot 7 and puts the slot 5 object in its place. The
                // depth ends unchanged because stackPointer is restored to sp.
                sp = stackPointer;
                stackPointer = sp - 1;
                Object top = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                objectStack[7] = top;
                stackPointer = sp;
                objectStack[sp - 1] = objectStack[5];
                return 0;
            }
            case 6:
                compareResult = intStack[--stackPointer];
                return 0;
            case 7:
                objectStack[stackPointer++] = objectStack[6];
                return 0;
            case 8:
                objectStack[stackPointer++] = objectStack[5];
                return 0;
            case 9:
                compareResult = intStack[framePointer++];
                return 0;
            case 10:
                intStack[stackPointer++] = 1;
                return 0;
            case 11:
                objectStack[stackPointer++] = objectStack[7];
                return 0;
            // Pops two objects and compares them by reference, not with equals.
            case 12: {
                sp = stackPointer;
                stackPointer = sp - 2;
                Object first = objectStack[sp - 2];
                objectStack[sp - 2] = null;
                Object second = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                compareResult = (first == second) ? 1 : 0;
                return 0;
            }
            case 13:
                // Copies the top object out and clears its slot but leaves stackPointer in place,
                // so the emptied slot still counts toward the depth.
                objectRegister = objectStack[stackPointer - 1];
                objectStack[stackPointer - 1] = null;
                return 0;
            case 14:
                // Pushes 2 twice, then folds them with %, which leaves a single 0 on top.
                sp = stackPointer;
                stackPointer = sp + 1;
                intStack[sp] = 2;
                stackPointer = sp + 2;
                intStack[sp + 1] = 2;
                stackPointer = sp + 1;
                intStack[sp] %= intStack[sp + 1];
                return 0;
            case 15:
                objectStack[--stackPointer] = null;
                return 0;
            case 16:
                // Has no effect; breaking out of the switch reaches the final return 0.
                break;
            case 17:
                sp = stackPointer;
                stackPointer = sp + 1;
                // Adds 65 to the top int in place, so 10 becomes 75.
                intStack[sp] = 65;
                stackPointer = sp;
                intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
                break;
            case 18:
                // Duplicates the top int and pushes 128, which grows the stack by two.
                sp = stackPointer;
                stackPointer = sp + 1;
                intStack[sp] = intStack[sp - 1];
                stackPointer = sp + 2;
                intStack[sp + 1] = 128;
                return 0;
            case 19:
                sp = stackPointer;
                stackPointer = sp - 1;
                // Uses Java %, where the sign follows the dividend and a zero divisor throws
                // ArithmeticException.
                intStack[sp - 2] = intStack[sp - 2] % intStack[sp - 1];
                return 0;
            case 20:
                intStack[stackPointer++] = 2;
                return 0;
            case 21:
                // Pops the top int and sets compareResult to 1 only when that int was zero.
                compareResult = intStack[--stackPointer] != 0 ? 0 : 1;
                return 0;
            case 22:
                sp = stackPointer;
                stackPointer = sp + 1;
                intStack[sp] = 61;
                stackPointer = sp;
                intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
                return 0;
            case 23:
                sp = stackPointer;
                stackPointer = sp + 1;
                intStack[sp] = intStack[sp - 1];
                return 0;
            case 24:
                intStack[stackPointer++] = 128;
                return 0;
            case 25:
                compareResult = intStack[--stackPointer] != 0 ? 1 : 0;
                return 0;
            case 26:
                objectStack[stackPointer++] = null;
                return 0;
            case 27:
                intStack[stackPointer++] = 1;
                return 0;
            case 28:
                intStack[stackPointer++] = 2;
                return 0;
            case 29:
                intStack[stackPointer++] = 0;
                return 0;
            case 30:
                // Clears only the slots below stackPointer, so seeded slots 5 to 7 survive when
                // the stack is shallower. intStack is left as it is.
                for (int slot = stackPointer - 1; slot >= 0; slot--) {
                    objectStack[slot] = null;
                }
                stackPointer = 1;
                objectStack[0] = inputObject;
                return 0;
            case 31:
                sp = stackPointer;
                stackPointer = sp + 1;
                intStack[sp] = 2;
                stackPointer = sp;
                // Keeps the parity of the top int with its sign, so 7 gives 1 and -7 gives -1.
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                return 0;
            case 32:
                sp = stackPointer;
                stackPointer = sp + 1;
                intStack[sp] = 19;
                stackPointer = sp;
                intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
                return 0;
            case 33:
                // Pushes the top int modulo 128 above the original, so 300 leaves 300 then 44.
                sp = stackPointer;
                stackPointer = sp + 1;
                intStack[sp] = intStack[sp - 1];
                stackPointer = sp + 2;
                intStack[sp + 1] = 128;
                stackPointer = sp + 1;
                intStack[sp] %= intStack[sp + 1];
                return 0;
            case 34: {
                sp = stackPointer;
                // Replaces the top object, which must be an int[], with its length on the int
                // stack at the same index. A null throws NullPointerException and any other type
                // throws ClassCastException.
                Object array = objectStack[sp - 1];
                objectStack[sp - 1] = null;
                intStack[sp - 1] = ((int[]) array).length;
                return 0;
            }
            case 35:
                intStack[stackPointer++] = 50;
                return 0;
            case 36:
                intStack[stackPointer++] = 71;
                return 0;
            case 37:
                objectStack[stackPointer++] = objectStack[5];
                objectStack[stackPointer++] = objectStack[6];
                objectStack[stackPointer++] = objectStack[7];
                return 0;
            case 38:
                intStack[stackPointer++] = 2;
                intStack[stackPointer++] = 2;
                return 0;
            case 39:
                // Adds 91 to the top and duplicates it, so 9 leaves 100 and 100.
                sp = stackPointer;
                stackPointer = sp + 1;
                intStack[sp] = 91;
                stackPointer = sp;
                intStack[sp - 1] = intStack[sp - 1] + intStack[sp];
                stackPointer = sp + 1;
                intStack[sp] = intStack[sp - 1];
                return 0;
            case 40:
                sp = stackPointer;
                stackPointer = sp + 1;
                intStack[sp] = 128;
                stackPointer = sp;
                intStack[sp - 1] = intStack[sp - 1] % intStack[sp];
                return 0;
            case 41:
                objectStack[stackPointer++] = objectStack[5];
                objectStack[stackPointer++] = objectStack[6];
                return 0;
            case 42:
                intStack[stackPointer++] = 48;
                return 0;
            case 43:
                intStack[stackPointer++] = 0;
                return 0;
            case 44:
                sp = stackPointer;
                stackPointer = sp - 1;
                // Integer division truncates toward zero, so 7 / 2 gives 3. A zero divisor throws
                // ArithmeticException.
                intStack[sp - 2] = intStack[sp - 2] / intStack[sp - 1];
                return 0;
            case 45:
                intStack[stackPointer++] = 8;
                return 0;
            case 46:
                intStack[stackPointer++] = 111;
                return 0;
            case 47:
                // Turns a, b into a+b, a+b, 128.
                sp = stackPointer;
                stackPointer = sp - 1;
                intStack[sp - 2] = intStack[sp - 2] + intStack[sp - 1];
                stackPointer = sp;
                intStack[sp - 1] = intStack[sp - 2];
                stackPointer = sp + 1;
                intStack[sp] = 128;
                return 0;
            case 48:
                intStack[stackPointer++] = 107;
                return 0;
            case 49:
                sp = stackPointer;
                stackPointer = sp - 1;
                // Pops the top int and adds it into the entry beneath.
                intStack[sp - 2] = intStack[sp - 2] + intStack[sp - 1];
                return 0;
            default:
                // Unhandled opcodes are returned unchanged so the caller can detect them. Opcode 0
                // also lands here and returns 0, the same value as a handled opcode.
                return opcode;
        }
        return 0;
    }

    /**
     * The third argument fills slot 7, which opcodes 11 and 37 push. A framePointer of -1 marks
     * that no frame has been set yet.
     */
    public OpcodeInterpreter(Object inputObject, Object objectRegister, Object compareResult) {
        objectStack[5] = inputObject;
        objectStack[6] = objectRegister;
        objectStack[7] = compareResult;
        stackPointer = 0;
        framePointer = -1;
    }

    /**
     * Leaves slot 7 null, so opcodes 11 and 37 push null until opcode 5 stores an object there.
     */
    public OpcodeInterpreter(Object inputObject, Object objectRegister) {
        objectStack[5] = inputObject;
        objectStack[6] = objectRegister;
        stackPointer = 0;
        framePointer = -1;
    }
}
