/*
 * Runs one opcode per call to execute on a six-slot machine whose typed arrays share one stackTop,
 * with the two constructor arguments in object slots 4 and 5. Its opcodes push, move and drop
 * objects, and push constants or operand onto the int stack. Those int entries are reduced with
 * remainder, addition and a zero test whose outcome lands in intResult. Opcode 3 must set
 * readPointer before opcodes 4 or 12 read from it, since it starts at -1.
 */
package io.weldaria.softpos.trustsdk;

/**
 * Small stack machine: each opcode passed to {@link #execute(int)} works on the typed stacks
 * and the public registers. Unknown opcodes are returned unchanged.
 */
public class ModuloInterpreter {
    public int intResult;
    public float floatValue;
    public long longValue;
    public double doubleValue;
    public float secondFloat;
    public double secondDouble;
    /**
     * Count dropped by opcode 3 and value pushed by opcode 9.
     */
    public int operand;
    public long secondLong;
    public Object inputObject;
    public Object outputObject;
    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;
    private final Object[] objectStack;
    private int stackTop;
    private int readPointer;

    public ModuloInterpreter(Object firstArgument, Object secondArgument) {
        this.intStack = new int[6];
        this.longStack = new long[6];
        this.floatStack = new float[6];
        this.doubleStack = new double[6];
        this.objectStack = new Object[6];
        this.objectStack[4] = firstArgument;
        this.objectStack[5] = secondArgument;
        this.stackTop = 0;
        this.readPointer = -1;
    }

    public int execute(int opcode) {
        switch (opcode) {
            case 1: {
                // Pushes the second constructor argument from slot 5.
                this.objectStack[this.stackTop] = this.objectStack[5];
                ++this.stackTop;
                break;
            }
            case 2: {
                this.objectStack[this.stackTop++] = this.inputObject;
                break;
            }
            case 3: {
                // Drops operand entries and points readPointer at the lowest one, so opcodes 4 and
                // 12 read them in push order.
                this.readPointer = this.stackTop -= this.operand;
                break;
            }
            case 4: {
                Object result = this.objectStack[this.readPointer++];
                this.objectStack[this.readPointer - 1] = null;
                this.outputObject = result;
                break;
            }
            case 5: {
                this.intStack[this.stackTop++] = 2;
                this.intStack[this.stackTop++] = 2;
                // The net effect is a single pushed 0, since 2 % 2 is 0.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[--this.stackTop];
                break;
            }
            case 6: {
                this.objectStack[--this.stackTop] = null;
                break;
            }
            case 7: {
                // stackTop is left as is, so the cleared slot still counts as an entry.
                Object result = this.objectStack[this.stackTop - 1];
                this.objectStack[this.stackTop - 1] = null;
                this.outputObject = result;
                break;
            }
            case 8: {
                break;
            }
            case 9: {
                this.intStack[this.stackTop++] = this.operand;
                break;
            }
            case 10: {
                // The char literal is pushed as its int code.
                this.intStack[this.stackTop++] = 'K';
                break;
            }
            case 11: {
                // add the top two entries, leave the sum in both slots, then push 128
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] + this.intStack[this.stackTop - 1];
                this.intStack[this.stackTop - 1] = this.intStack[this.stackTop - 2];
                // With 100 and 200 on top, both slots hold 300 and 128 sits above them; opcode 13
                // then leaves 300 % 128 = 44.
                this.intStack[this.stackTop++] = 128;
                break;
            }
            case 12: {
                this.intResult = this.intStack[this.readPointer++];
                break;
            }
            case 13: {
                // Keeps the dividend's sign and throws ArithmeticException on a zero divisor.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[--this.stackTop];
                break;
            }
            case 14: {
                // Pops the entry; intResult becomes 1 for any nonzero value.
                this.intResult = this.intStack[--this.stackTop] != 0 ? 1 : 0;
                break;
            }
            case 15: {
                this.intStack[this.stackTop++] = 2;
                // Leaves the top entry modulo 2, so an odd value gives 1, or -1 if it is negative.
                this.intStack[this.stackTop - 2] = this.intStack[this.stackTop - 2] % this.intStack[this.stackTop - 1];
                --this.stackTop;
                break;
            }
            default: {
                // Unknown opcodes return unchanged; handled opcodes, and opcode 0, return 0.
                return opcode;
            }
        }

        return 0;
    }
}
